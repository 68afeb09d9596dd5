// Stand-in for Firebase Remote Config (not served): answers from the app's defaults XML; there is no server to fetch from.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
  private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
  private static FirebaseRemoteConfig instance;

  private final Context context;
  private final Map<String, String> values = new HashMap<>();

  private FirebaseRemoteConfig(Context context) {
    this.context = context;
  }

  /** The default app's config; like the real one, it needs an initialized FirebaseApp. */
  public static synchronized FirebaseRemoteConfig getInstance() {
    Context context = FirebaseApp.getInstance().getApplicationContext();
    if (instance == null || instance.context != context) instance = new FirebaseRemoteConfig(context);
    return instance;
  }

  /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} resource into the values. */
  public Task<Void> setDefaultsAsync(int resourceId) {
    // The defaults are already in the values when this returns, and the task comes back complete,
    // unlike Firebase, whose setDefaultsAsync task completes later, in the background.
    Map<String, String> defaults = new HashMap<>();
    try (XmlResourceParser xml = context.getResources().getXml(resourceId)) {
      String tag = null, key = null, value = null;
      for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
        if (event == XmlPullParser.START_TAG) {
          tag = xml.getName();
        } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
          key = xml.getText().trim();
        } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
          value = xml.getText().trim();
        } else if (event == XmlPullParser.END_TAG) {
          if ("entry".equals(xml.getName()) && key != null) defaults.put(key, value == null ? "" : value);
          if ("entry".equals(xml.getName())) key = value = null;
          tag = null;
        }
      }
    } catch (Exception e) {
      return Tasks.forException(e);
    }
    synchronized (values) {
      values.putAll(defaults);
    }
    return Tasks.forResult(null);
  }

  /** Sets default values from a map (a value's text is what the getters read). */
  public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
    synchronized (values) {
      defaults.forEach((key, value) -> values.put(key, String.valueOf(value)));
    }
    return Tasks.forResult(null);
  }

  /** No server serves this app's config: nothing new is activated. */
  public Task<Boolean> fetchAndActivate() {
    return Tasks.forResult(false);
  }

  /** True for the values Remote Config counts as true (1, true, t, yes, y, on); false otherwise or unset. */
  public boolean getBoolean(String key) {
    synchronized (values) {
      String value = values.get(key);
      return value != null && TRUE.matcher(value).matches();
    }
  }
}
