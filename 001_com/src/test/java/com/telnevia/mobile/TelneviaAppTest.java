/*
 * Checks the application's start-up under the provider-installing runner: the remote-config
 * default for show_map is loaded, the cold-start flag is set, and calling onCreate again builds a
 * new app component. It also checks that one stored ad-units value is dropped on start while a
 * different value is kept.
 */
package com.telnevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import di.AdAnalytics;
import di.AppComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TelneviaAppTest {
  @Test
  public void startBuildsTheComponentLoadsDefaultsAndDropsOnlyMediationAdUnits() {
    TelneviaApp app = (TelneviaApp) RuntimeEnvironment.getApplication();
    AppComponent first = AdAnalytics.INSTANCE.getAppComponent();
    assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("show_map"));
    assertTrue(app.getSharedPreferences("TelneviaPrefs", 0).getBoolean("IsColdAppStart", false));

    SharedPreferences ads = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    // commit writes synchronously, so the value is stored before onCreate runs again.
    ads.edit().putString("ai.brireno.ad_units", "MoPub").commit();
    app.onCreate();
    assertFalse(ads.contains("ai.brireno.ad_units"));
    // Each onCreate builds a fresh component, so it is not the instance taken at the start.
    assertNotSame(first, AdAnalytics.INSTANCE.getAppComponent());

    ads.edit().putString("ai.brireno.ad_units", "admob").commit();
    app.onCreate();
    // The second value survives a start, so the dropping above applies only to that one value.
    assertEquals("admob", ads.getString("ai.brireno.ad_units", null));
  }
}
