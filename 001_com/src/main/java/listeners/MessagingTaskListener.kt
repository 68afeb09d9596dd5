/*
 * A completion callback for the task that yields the messaging token. On success it logs the token
 * at debug level. On failure it logs the task's exception as a warning.
 */
package listeners

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Logs the Firebase Messaging registration token, or why there is none. */
class MessagingTaskListener private constructor() : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) Log.d(TAG, "FCM token: ${task.result}")
        else Log.w(TAG, "No FCM token", task.exception)
    }

    companion object {
        private const val TAG = "Telnevia"

        /**
         * There is one shared instance; because the constructor is private, Java callers use
         * INSTANCE.
         */
        @JvmField
        val INSTANCE = MessagingTaskListener()
    }
}
