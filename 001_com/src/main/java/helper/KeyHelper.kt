/*
 * A single shared flag, injected wherever playback decides how a track change started.
 */
package helper

import javax.inject.Inject
import javax.inject.Singleton

/** Remembers that the user pressed "next", so the next track change counts as a press, not autoplay. */
@Singleton
class KeyHelper @Inject constructor() {
    var nextPressed: Boolean = false
}
