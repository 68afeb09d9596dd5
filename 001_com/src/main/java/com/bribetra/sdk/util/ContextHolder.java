/*
 * A static holder for one Context, shared by all callers.
 */
package com.bribetra.sdk.util;

import android.content.Context;

/**
 * Keeps the application context for code that runs outside a call from AIR.
 */
public final class ContextHolder {

    private static Context context;

    private ContextHolder() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        // Keeps the application context, not the one passed in, so an activity passed here is not
        // held. A null argument throws NullPointerException, and getContext returns null until
        // this runs.
        context = value.getApplicationContext();
    }

}
