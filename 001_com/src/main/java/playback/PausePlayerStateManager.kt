/*
 * Keeps a PausePlayerState across launches. save writes the state into a Parcel, Base64-encodes
 * the raw bytes and stores them as one preference string. getPausePlayerState reverses those
 * steps. Both directions depend on the parcel layout that PausePlayerState writes and reads.
 */
package playback

import android.app.Application
import android.content.Context
import android.os.Parcel
import android.util.Base64
import com.telnevia.mobile.player.PausePlayerState
import com.telnevia.mobile.player.Song
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the paused queue (songs, track, position) in the app's preferences, to resume it later. */
@Singleton
class PausePlayerStateManager @Inject constructor(application: Application) {
    /**
     * A private preferences file that holds only the saved state under KEY_STATE.
     */
    private val prefs = application.getSharedPreferences("TelneviaPlayer", Context.MODE_PRIVATE)

    fun save(songs: List<Song>, trackIndex: Int, trackCurrentTime: Long) {
        val parcel = Parcel.obtain()
        try {
            PausePlayerState(songs, trackIndex, trackCurrentTime).writeToParcel(parcel, 0)
            // NO_WRAP keeps the string on one line, and decoding uses the same flag. apply writes
            // in the background and replaces any earlier state.
            prefs.edit().putString(KEY_STATE, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply()
        } finally {
            // The pooled parcel is returned even when writing fails.
            parcel.recycle()
        }
    }

    /** The last saved state, or null when nothing was saved. */
    fun getPausePlayerState(): PausePlayerState? {
        // A missing key returns null before any parcel is taken from the pool.
        val bytes = Base64.decode(prefs.getString(KEY_STATE, null) ?: return null, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            // After unmarshall the position sits at the end of the data, so it is rewound before
            // the CREATOR reads.
            parcel.setDataPosition(0)
            return PausePlayerState.CREATOR.createFromParcel(parcel)
        } finally {
            // The parcel is recycled after the CREATOR has built the state from it.
            parcel.recycle()
        }
    }

    companion object {
        private const val KEY_STATE = "pause_state"
    }
}

/** The same store under the name MainActivity uses. */
typealias PauseStateManager = PausePlayerStateManager
