package helper

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton

/** Records the app's events: in the log, and with comScore too when sendToAll is set. */
@Singleton
class Analytics @Inject constructor() {
    fun logEvent(name: String, sendToAll: Boolean) {
        Log.i("Analytics", name)
        if (sendToAll) com.comscore.Analytics.notifyHiddenEvent(mapOf("event" to name))
    }
}
