/*
 * Collects analytics events, merges each with shared super properties (device, app and user
 * fields), queues them on one background handler thread and uploads them in batches through
 * WeaverClient as a single base64-encoded JSON array. init must run first: it starts the thread,
 * builds the base properties, schedules a flush every 20 seconds and opens an auth session whose
 * user callback sets the user id. trackEvent, registerSuperProperties and the other public calls
 * post their work to that thread, so after init the queue is used only from it. A flush also runs
 * once ten events are queued, and AppLifecycleObserver stops and restarts the periodic flush.
 */
package sh.whisper.eventtracker;

import ai.brireno.medialabauth.AuthException;
import ai.brireno.medialabauth.BrireNoAuth;
import ai.brireno.medialabauth.BrireNoAuthListener;
import ai.brireno.medialabauth.BrireNoUser;

import analytics.AnalyticsApi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class EventTracker implements BrireNoAuthListener {

  private static final String TAG = "EventTracker";
  /**
   * Charset name used to turn the JSON batch into bytes before base64 encoding.
   */
  private static final String BASE64_ENCODING = "UTF-8";
  private static final String TRACK_FAILURE = "Track failure - code: ";
  private static final String CONTENT_LENGTH = " content length: ";

  /**
   * Upper bound on queued events; trimQueue drops the oldest ones beyond it.
   */
  private static final int DEFAULT_QUEUE_CAPACITY = 200;
  /**
   * Queue length at which flushIfQueueFull uploads at once instead of waiting for the timer.
   */
  private static final int DEFAULT_QUEUE_SIZE = 10;
  /**
   * 20,000 ms between scheduled flushes.
   */
  private static final int DEFAULT_QUEUE_DELAY_MS = 20 * 1000;

  private static final EventTracker INSTANCE = new EventTracker();

  /**
   * Handler on the EventTrackingThread looper; null until init, and every queue change and flush
   * runs through it.
   */
  private Handler handler;
  /**
   * Written only on the handler thread by setUserIdentity; still null when init builds the base
   * properties.
   */
  private String userId;
  /**
   * volatile so a thread calling trackEvent sees the true that init writes after the handler and
   * superProperties exist.
   */
  private volatile boolean initialized;
  private AnalyticsApi peopleApi;
  /**
   * Merged into every queued event; uid and distinct_id are added once the auth user is known.
   */
  private JSONObject superProperties;
  private WeaverClient weaverClient;

  /**
   * Read under the tracker lock before a flush reposts itself; pauseFlushing clears it so the
   * timer loop stops.
   */
  private boolean flushEnabled;
  private ArrayDeque<JSONObject> eventQueue;

  public interface EventListener {

    void onEvent(String event, JSONObject props);
  }

  /**
   * Posted after a delay by init and resumeFlushing, and reposted by flushEventQueues itself,
   * which forms the periodic flush loop.
   */
  private Runnable flushTask = new Runnable() {

    @Override
    public void run() {
      Logger.debug(TAG, "Running scheduled flush");
      flushEventQueues();
    }

  };

  private List<EventListener> listeners = Collections
      .synchronizedList(new ArrayList<EventListener>());

  private EventTracker() {
    // Singleton
  }

  /**
   * Runs on the handler thread while holding the tracker lock, so addEventListener and
   * removeEventListener wait until every listener has seen the event; listeners get the caller's
   * properties, not the merged ones.
   */
  private synchronized void notifyListeners(final String event, JSONObject props) {
    for (EventListener l : listeners) {
      l.onEvent(event, props);
    }
  }

  public static EventTracker getInstance() {
    return INSTANCE;
  }

  public synchronized void addEventListener(EventListener l) {
    if (null != l) {
      listeners.add(l);
    }
  }

  /**
   * Removing before posting leaves a single flushTask pending; the flush runs after work already
   * posted and then schedules the next periodic flush itself.
   */
  public void flushEvents() {
    checkInitialized();
    handler.removeCallbacks(flushTask);
    handler.post(flushTask);
  }

  public AnalyticsApi.People getPeople() {
    checkInitialized();
    return null;
  }

  public void identify(String uid) {
    checkInitialized();
  }

  public void init(Context ctx) {
    init(ctx, null);
  }

  public void init(Context ctx, AnalyticsApi peopleApi) {

    // Later calls only log; init has no effect after the first success.
    if (!initialized) {
      Logger
          .debug(TAG, "Initializing EventTracker v2.4.0");
      // Ties app pause and resume to pauseFlushing and resumeFlushing.
      AppLifecycleObserver.getInstance().register();

      eventQueue = new ArrayDeque<>();
      weaverClient = WeaverClient.getInstance();

      // One thread for all tracking work, which keeps eventQueue changes and flushes in posting
      // order.
      HandlerThread processingThread = new HandlerThread("EventTrackingThread");
      processingThread.setPriority(Thread.NORM_PRIORITY);
      processingThread.start();
      flushEnabled = true;
      handler = new Handler(processingThread.getLooper());
      // First periodic flush 20 s after init; each flush posts the next one.
      handler.postDelayed(flushTask, DEFAULT_QUEUE_DELAY_MS);

      createBaseProperties(ctx.getApplicationContext());
      recordAppVersion(ctx.getApplicationContext());
      // Set only now, so a trackEvent from another thread never finds the handler or
      // superProperties missing.
      initialized = true;

      Log.v(TAG, "Initializing auth from EventTracker");
      // The session reports back through onUserReady, which sets the user id on the handler
      // thread.
      BrireNoAuth.getInstance().initialize(ctx);
      BrireNoAuth.getInstance().startSession(this);

    } else {
      Logger
          .debug(TAG, "Already initialized EventTracker v2.4.0");
    }
  }

  @Override
  public void onError(AuthException err) {
    Logger.error(TAG, "onError - " + err);
  }

  @Override
  public void onEvent(String event, Pair... properties) {
    Logger.debug(TAG, "onAuthEvent: " + event);
  }

  @Override
  public void onUserReady(BrireNoUser user) {
    Logger.error(TAG, "onUserReady - " + user.getUid());
    // setUserIdentity posts its work to the handler thread, while SessionManager gets the id
    // directly on the callback's thread.
    setUserIdentity(user.getUid());
    SessionManager.getInstance().setUserId(user.getUid());
  }

  /**
   * Keys must be Strings or the cast throws; a JSONException on one pair ends the loop, and the
   * pairs read before it are still added.
   */
  public void registerSuperProperties(final Pair... properties) {
    checkInitialized();
    Runnable r = new Runnable() {
      @Override
      public void run() {

        JSONObject props = new JSONObject();

        try {
          for (Pair pair : properties) {
            props.put((String) pair.first, pair.second);
          }
        } catch (JSONException e) {
          Logger.error(TAG, e.toString());
        }

        addProps(props);
      }
    };
    handler.post(r);
  }

  public synchronized void removeEventListener(EventListener l) {
    if (null != l) {
      listeners.remove(l);
    }
  }

  /**
   * Builds props on the caller's thread; it has no init check of its own, but getPeople has one,
   * so it throws before init.
   */
  public void setPeopleProperties(final Pair... properties) {

    JSONObject props = new JSONObject();

    try {
      for (Pair pair : properties) {
        props.put((String) pair.first, pair.second);
      }
    } catch (JSONException e) {
      Logger.error(TAG, e.toString());
    }

    AnalyticsApi.People people = getPeople();
    if (people != null) {
      people.identify(userId);
      people.set(props);
    }
  }

  public void trackEvent(String event, Pair... properties) {
    trackEvent(event, true, properties);
  }

  public void trackEventWeaverOnly(String event, Pair... properties) {
    trackEvent(event, false, properties);
  }

  /**
   * Removal runs on the handler thread after any register call posted earlier, so registering and
   * then unregistering a name leaves it removed.
   */
  public void unregisterSuperProperties(final String... names) {
    checkInitialized();
    Runnable r = new Runnable() {
      @Override
      public void run() {
        for (String name : names) {
          superProperties.remove(name);
        }
        SessionManager.getInstance().setProperties(superProperties);
      }
    };
    handler.post(r);
  }

  /**
   * The event's time is taken when the handler runs this runnable, not when trackEvent is called.
   */
  public void trackEvent(final String event, final boolean sendToAll,
      final Pair... properties) {
    checkInitialized();
    Runnable r = new Runnable() {
      @Override
      public void run() {

        JSONObject props = new JSONObject();

        try {
          for (Pair pair : properties) {
            props.put((String) pair.first, pair.second);
          }
        } catch (JSONException e) {
          Logger.error(TAG, e.toString());
        }

        sendEvent(event, props, sendToAll);
      }
    };
    handler.post(r);
  }

  /**
   * Missing Build strings become "UNKNOWN"; the screen, app version and carrier keys are left out
   * when their source is unavailable.
   */
  private void addDeviceProperties(Context context, JSONObject props)
      throws JSONException {
    props.put("mp_lib", "android");
    props.put("$os", "Android");

    String osVersion = Build.VERSION.RELEASE;
    if (osVersion == null) {
      osVersion = "UNKNOWN";
    }
    props.put("$os_version", osVersion);

    String manufacturer = Build.MANUFACTURER;
    if (manufacturer == null) {
      manufacturer = "UNKNOWN";
    }
    props.put("$manufacturer", manufacturer);

    String brand = Build.BRAND;
    if (brand == null) {
      brand = "UNKNOWN";
    }
    props.put("$brand", brand);

    String model = Build.MODEL;
    if (model == null) {
      model = "UNKNOWN";
    }
    props.put("$model", model);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    if (wm != null) {
      Display display = wm.getDefaultDisplay();
      if (display != null) {
        display.getMetrics(displayMetrics);
        props.put("$screen_dpi", displayMetrics.densityDpi);
        props.put("$screen_height", displayMetrics.heightPixels);
        props.put("$screen_width", displayMetrics.widthPixels);
      }
    }

    PackageInfo pInfo = null;
    try {
      pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      if (pInfo != null && pInfo.versionName != null) {
        props.put("$app_version", pInfo.versionName);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.warn(TAG,
          "System information constructed with a context that apparently doesn't exist.");
    }

    String carrier = getCarrierName(context);
    if (carrier != null) {
      props.put("$carrier", carrier);
    }

    // Stored as false when the network-state permission is not granted.
    props.put("$wifi", isNetworkConnected(context));
  }

  private String getCarrierName(Context context) {
    TelephonyManager manager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      return manager.getNetworkOperatorName();
    }
    return null;
  }

  /**
   * Reports only the Wi-Fi network's connection state, not whether any network is connected.
   */
  private Boolean isNetworkConnected(Context context) {
    boolean connected = false;
    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        connected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
      }
    }
    return connected;
  }

  /**
   * Stores the id, then registerSuperProperties posts a second runnable, so events already posted
   * before that one still carry the old distinct_id.
   */
  private void setUserIdentity(final String userId) {
    checkInitialized();
    Runnable r = new Runnable() {
      @Override
      public void run() {
        Logger.debug(TAG, "setUserId: " + userId);
        EventTracker.this.userId = userId;
        identify(EventTracker.this.userId);
        if (getPeople() != null) {
          getPeople().identify(EventTracker.this.userId);
        }
        registerSuperProperties(new Pair<String, Object>("uid", EventTracker.this.userId),
          new Pair<String, Object>("distinct_id", EventTracker.this.userId));
      }
    };
    handler.post(r);
  }

  /**
   * Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the encoded batch
   * contains line breaks.
   */
  private String base64Encode(String data) throws UnsupportedEncodingException, JSONException {
    return Base64.encodeToString(data.getBytes(BASE64_ENCODING), Base64.DEFAULT);
  }

  /**
   * Uploads the whole queue as one blocking request on the handler thread. Success and 400 clear
   * the queue, JSON or encoding errors drop it, and other HTTP errors and IOExceptions keep it.
   * Example: 15 events and a 503 stay queued, and the next queueEvent flushes again because the
   * size is still at least 10.
   */
  private void flushEventQueues() {

    Logger.debug(TAG, "flushEventQueues - size: " + eventQueue.size());

    if (eventQueue.size() > 0) {

      JSONObject[] eventQueueArray = new JSONObject[eventQueue.size()];
      eventQueueArray = eventQueue.toArray(eventQueueArray);

      // -1 stays in the logs when the request body's length is unknown.
      long length = -1;
      try {
        JSONArray eventArray = new JSONArray();
        for (JSONObject event : eventQueueArray) {
          eventArray.put(event);
        }

        String encodedData = base64Encode(eventArray.toString());

        Call<Void> trackEventsCall = weaverClient.trackEvents(encodedData);
        Request request = trackEventsCall.request();
        if (request != null) {
          RequestBody requestBody = request.body();
          if (requestBody != null) {
            length = requestBody.contentLength();
          }
        }
        Response<Void> response = trackEventsCall.execute();
        if (response.isSuccessful()) {
          Logger.debug(TAG, "Successfully tracked events. Content length: " + length);
          // Clearing removes exactly the events sent, since nothing can be queued while this runs
          // on the handler thread.
          eventQueue.clear();
        } else {
          if (response.code() == 400) {
            Logger.error(TAG, "Received 400. Dropping events. Content length: " + length);
            eventQueue.clear();
          }
          Logger.error(TAG,
              TRACK_FAILURE + response.code() + " message: " + response.message() + CONTENT_LENGTH + length);
        }
      } catch (JSONException | UnsupportedEncodingException ex) {
        Logger.error(TAG, "Exception while flushing. Content length: " + length);
        eventQueue.clear();
      } catch (IOException ex) {
        Logger.error(TAG, "IOException while flushing. Content length: " + length + " message: " + ex
            .getMessage());
      }
    }

    // Runs after every flush, even an empty one, so the loop keeps going while flushing is
    // enabled.
    synchronized (this) {
      // reschedule the flush task
      if (flushEnabled) {
        handler.postDelayed(flushTask, DEFAULT_QUEUE_DELAY_MS);
      }
    }
  }

  /**
   * Drops the oldest events first. Example: 203 queued events leave 200 after three polls.
   */
  private void trimQueue() {

    if (eventQueue.size() > DEFAULT_QUEUE_CAPACITY) {

      Logger.error(TAG, "Queue at capacity. Dropping events.");

      do {

        JSONObject event = eventQueue.poll();

        Logger.debug(TAG, "Dropped event: " + event);
      } while (eventQueue.size() > DEFAULT_QUEUE_CAPACITY);
    }
  }

  /**
   * At 10 or more events it removes the pending periodic task and flushes at once on the handler
   * thread; the flush then reposts the task 20 s out.
   */
  private void flushIfQueueFull() {
    Logger.debug(TAG, "flushQueueIfNecessary - size: " + eventQueue.size());

    if (eventQueue.size() >= DEFAULT_QUEUE_SIZE) {
      handler.removeCallbacks(flushTask);
      flushEventQueues();
    }
  }

  private void checkInitialized() {
    if (!initialized) {
      throw new IllegalStateException("Must call init first.");
    }
  }

  /**
   * Copies each key into superProperties, overwriting existing values, then hands the whole object
   * to SessionManager.
   */
  private void addProps(JSONObject props) {
    Iterator<String> keys = props.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        superProperties.put(key, props.get(key));
      } catch (JSONException e) {
        Logger.error(TAG, "Exception registering super property: " + e);
      }
    }

    SessionManager.getInstance().setProperties(superProperties);
  }

  void pauseFlushing() {
    flushEnabled = false;

    Logger.debug(TAG, "process onPause");

    if (handler != null) {
      handler.removeCallbacks(flushTask);
    }
  }

  /**
   * Before init handler is null, so this only sets the flag; init schedules the first flush
   * itself.
   */
  void resumeFlushing() {
    flushEnabled = true;

    Logger.debug(TAG, "process onResume");

    if (handler != null) {
      handler.postDelayed(flushTask, DEFAULT_QUEUE_DELAY_MS);
    }
  }

  /**
   * Called once from init before initialized is set; userId is still null here, and org.json
   * stores nothing for a null value, so distinct_id is absent until setUserIdentity registers it.
   */
  private void createBaseProperties(Context ctx) {
    Logger.debug(TAG, "createBaseWeaverProperties");
    superProperties = new JSONObject();
    try {
      superProperties.put("distinct_id", userId);
      superProperties.put("app_id", ctx.getPackageName());
      addDeviceProperties(ctx, superProperties);

      SessionManager.getInstance().setProperties(superProperties);
    } catch (JSONException e) {
      Logger.error(TAG, "createBaseWeaverProperties - ex: " + e);
    }
  }

  /**
   * Passes versionName to WeaverClient only when the package lookup returns one.
   */
  private void recordAppVersion(Context context) {
    String version = null;
    PackageManager packageManager = context.getPackageManager();

    if (packageManager != null) {
      try {
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        if (packageInfo != null) {
          version = packageInfo.versionName;
        }
      } catch (PackageManager.NameNotFoundException ex) {
        Logger.error(TAG, ex.toString());
      }
    }

    if (null != version) {
      WeaverClient.getInstance().setAppVersion(version);
    }
  }

  private void sendEvent(String event, JSONObject props, boolean sendToAll) {
    queueEvent(event, props);
  }

  /**
   * Copies superProperties through a string round trip, so later changes to them leave queued
   * events unchanged. Each entry becomes {"event": name, "properties": merged properties plus
   * "time"}.
   */
  private void queueEvent(String event, JSONObject props) {
    JSONObject eventObj = new JSONObject();
    try {
      JSONObject eventProps = mergeProperties(props, new JSONObject(superProperties.toString()));
      // Whole seconds since the epoch; this overwrites any "time" key the caller passed.
      eventProps.put("time", System.currentTimeMillis() / 1000);
      eventObj.put("event", event);
      eventObj.put("properties", eventProps);
    } catch (JSONException e) {
      Logger.error(TAG, e.toString());
    }

    Logger
        .debug(TAG, "trackEventToWeaver: " + event + " - Merged properties: " + eventObj.toString());
    notifyListeners(event, props);

    eventQueue.offer(eventObj);
    // Trimming before the size check keeps the queue at no more than 200 events while flushes keep
    // failing.
    trimQueue();
    flushIfQueueFull();
  }

  /**
   * The caller's values win, except that when both sides hold a JSONObject under the same key, the
   * two are merged recursively. Example: props {a:{x:1}} with superProps {a:{y:2}, b:3} give
   * {a:{y:2, x:1}, b:3}. If the super value is not an object, optJSONObject yields null and the
   * caller's object is used as it is.
   */
  private JSONObject mergeProperties(JSONObject props, JSONObject superProps)
      throws JSONException {
    if (props == null) {
      return superProps;
    } else if (superProps == null) {
      return props;
    }

    JSONObject merged = new JSONObject(superProps.toString());
    Iterator<String> iter = props.keys();
    // priority is given to properties passed in
    while (iter.hasNext()) {
      String key = iter.next();
      Object currProp = props.get(key);
      if (!superProps.has(key)) {
        merged.put(key, currProp);
      } else {
        if (currProp instanceof JSONObject) {
          JSONObject mergedProp = mergeProperties((JSONObject) currProp, superProps.optJSONObject(key));
          merged.put(key, mergedProp);
        } else {
          merged.put(key, currProp);
        }
      }
    }

    return merged;
  }
}
