/*
 * A Service base whose onBind returns null, so binding to a subclass that does not override it
 * yields no binder.
 */
package playback

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** A service that hands out no binder of its own; a service that can be bound returns its own. */
abstract class BaseService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
