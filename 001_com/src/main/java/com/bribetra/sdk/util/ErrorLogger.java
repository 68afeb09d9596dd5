/*
 * Logs at error level under one fixed tag, with the catch site as the message and the throwable's
 * stack trace attached.
 */
package com.bribetra.sdk.util;

import android.util.Log;

/**
 * Writes a caught error to the log under the place it was caught.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String where, Throwable e) {
        Log.e("BribeTraSDK", where, e);
    }

}
