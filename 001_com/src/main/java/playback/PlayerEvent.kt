/*
 * A closed set of player states. Every case except Idle carries the song it concerns; Error also
 * carries the ExoPlayer failure, and Dismissed's song may be null. A when over this type can
 * therefore cover every case without else.
 */
package playback

import com.google.android.exoplayer2.PlaybackException
import com.telnevia.mobile.player.Song

/**
 * What the player is doing, for the screens: AudioService publishes it, MainActivity adds Stopped
 * and Idle (it imports this type as PlayerState).
 */
sealed class PlayerEvent {
    data class Loading(val song: Song) : PlayerEvent()
    data class Playing(val song: Song) : PlayerEvent()
    data class Paused(val song: Song) : PlayerEvent()
    data class Ended(val song: Song) : PlayerEvent()
    data class Error(val song: Song, val error: PlaybackException) : PlayerEvent()
    data class Dismissed(val song: Song?) : PlayerEvent()
    data class Stopped(val song: Song) : PlayerEvent()
    /**
     * Idle is a plain class, so two instances are never equal; check for it with is.
     */
    class Idle : PlayerEvent()
}
