/*
 * Every event is written to the log with its extras, and sendToAll also passes the event to
 * comScore as a hidden event.
 */
package helper

import android.util.Log
import android.util.Pair
import javax.inject.Inject
import javax.inject.Singleton

/** Records the app's events (with their extras): in the log, and with comScore too when sendToAll is set. */
@Singleton
class Analytics @Inject constructor() {
    fun logEvent(name: String, sendToAll: Boolean, vararg extras: Pair<String, String>) {
        // Each extra is appended as " key=value", so an event "open" with the extra (a, 1) logs as
        // "open a=1".
        Log.i("Analytics", name + extras.joinToString("") { " ${it.first}=${it.second}" })
        // The name is stored under "event". Map plus lets later entries win, so an extra keyed
        // "event" or a repeated key replaces the earlier value.
        if (sendToAll) com.comscore.Analytics.notifyHiddenEvent(mapOf("event" to name) + extras.associate { it.first to it.second })
    }

    /** The same, under the name FindWeedViewModel's callers use. */
    fun track(name: String, sendToAll: Boolean) = logEvent(name, sendToAll)
}
