/*
 * Logs at warning level under its own tag as a single line: the catch site, then the throwable's
 * toString, with no stack trace.
 */
package com.bribetra.sdk.util;

import android.util.Log;

/**
 * Reports a caught error as one line: where it was caught and what it was.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String where, Throwable e) {
        Log.w("BribeTraSDKReport", where + ": " + e);
    }

}
