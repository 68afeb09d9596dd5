// Stand-in for the old comScore analytics SDK (static com.comscore.analytics.comScore API), which no
// registry serves: it keeps the measurement state the calls set and logs each call, and sends nothing.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {
    private static final String TAG = "comScore";

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static boolean uxActive;
    private static boolean foreground;
    private static int autoUpdateInterval;
    private static boolean autoUpdateInBackground;

    private comScore() {
    }

    public static void setAppContext(Context context) {
        appContext = context;
        Log.i(TAG, "setAppContext " + context.getPackageName());
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
        Log.i(TAG, "setCustomerC2 " + c2);
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
        Log.i(TAG, "setPublisherSecret " + secret);
    }

    public static void onUxActive() {
        uxActive = true;
        Log.i(TAG, "onUxActive");
    }

    public static void onUxInactive() {
        uxActive = false;
        Log.i(TAG, "onUxInactive");
    }

    /**
     * Only stores the interval and flag and starts no timer, unlike comScore, which sends updates
     * at that interval.
     */
    public static void enableAutoUpdate(int intervalSeconds, boolean inBackground) {
        autoUpdateInterval = intervalSeconds;
        autoUpdateInBackground = inBackground;
        Log.i(TAG, "enableAutoUpdate " + intervalSeconds + " " + inBackground);
    }

    public static void onEnterForeground() {
        foreground = true;
        Log.i(TAG, "onEnterForeground");
    }

    public static void onExitForeground() {
        foreground = false;
        Log.i(TAG, "onExitForeground");
    }
}
