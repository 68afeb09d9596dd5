// Stand-in for the Quantcast measurement SDK, which no registry serves in a usable form: it keeps the
// session that the calls open and close and logs each call and event, and sends nothing.
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

public final class QuantcastClient {
    private static final String TAG = "Quantcast";

    private static boolean logging;
    private static String apiKey;
    private static int activeActivities;

    private QuantcastClient() {
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /** Opens (or joins) the session for this API key; returns the user id it was given. */
    public static String activityStart(Context context, String key, String userId, String[] labels) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("No API key");
        }
        apiKey = key;
        activeActivities++;
        Log.i(TAG, "activityStart " + key + " (" + activeActivities + " active)");
        return userId;
    }

    public static void activityStop() {
        activeActivities = Math.max(0, activeActivities - 1);
        Log.i(TAG, "activityStop (" + activeActivities + " active)");
    }

    public static void logEvent(String name) {
        Log.i(TAG, "logEvent " + name + " (" + apiKey + ")");
    }
}
