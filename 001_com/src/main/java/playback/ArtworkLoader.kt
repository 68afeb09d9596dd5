/*
 * A Runnable that fetches the current song's medium cover through Glide and hands the bitmap to
 * the notification's callback.
 */
package playback

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.telnevia.mobile.player.AudioService
import util.LogHelper
import java.util.concurrent.TimeUnit

/** Loads the current song's cover for the media notification and hands it to the notification. */
class ArtworkLoader(
    private val service: AudioService,
    private val callback: PlayerNotificationManager.BitmapCallback
) : Runnable {
    override fun run() {
        // When there is no current song or no cover, run ends without calling the callback.
        val cover = service.currentSong?.songCoverArt?.coverFrontMedium ?: return
        try {
            // get blocks the running thread for up to 30 seconds. A timeout or a load error is
            // only logged, and the callback is not called.
            callback.onBitmap(Glide.with(service).asBitmap().load(cover).submit().get(30, TimeUnit.SECONDS))
        } catch (e: Exception) {
            LogHelper.log("No artwork from $cover", "w", "Telnevia", e)
        }
    }
}
