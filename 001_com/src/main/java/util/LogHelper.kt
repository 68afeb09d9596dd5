/*
 * A single entry point over android.util.Log that picks the level from a one-letter string.
 */
package util

import android.util.Log

object LogHelper {
    /** Logs source (a message, or the error itself) with t at level "e", "w", "d" or else info. */
    fun log(source: Any?, level: String, tag: String, t: Throwable) {
        // For a null source, toString gives "null", so the call still logs. Any other letter, or a
        // capital such as "E", logs at info.
        val message = source.toString()
        when (level) {
            "e" -> Log.e(tag, message, t)
            "w" -> Log.w(tag, message, t)
            "d" -> Log.d(tag, message, t)
            else -> Log.i(tag, message, t)
        }
    }
}
