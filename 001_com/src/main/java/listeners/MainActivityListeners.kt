/*
 * Listeners that MainActivity registers. A navigation listener toggles the bottom menu. Two player
 * observers copy the player's state and current song into the app repository and onto the player
 * bar. Both observers find the bar by its fragment tag, and they skip the bar when it is not
 * attached.
 */
package listeners

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.telnevia.mobile.R
import com.telnevia.mobile.player.AudioService
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.activity.MainActivity
import di.AppInjector
import playback.PlayerEvent
import playerui.PlayerFragment
import state.PlayingTrack

/**
 * Returns null when no fragment has the tag or the fragment is another type; the callers then
 * leave the bar alone.
 */
private fun MainActivity.playerFragment() = supportFragmentManager.findFragmentByTag("PlayerFragment") as? PlayerFragment

/** Hides the bottom menu on the log-in and sign-up screens. */
class DestinationListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // The menu is hidden only on these two destinations and shown on every other one.
        activity.setBottomNavigationVisible(destination.id != R.id.nav_login && destination.id != R.id.createAccountFragment)
    }
}

/** The player's state: the player bar's play/pause follows it, the screens get it, a failure is told. */
class PlayerStateObserver(private val activity: MainActivity) : Observer<PlayerEvent> {
    override fun onChanged(event: PlayerEvent) {
        // The repository gets every event first, even when there is no player bar.
        AppInjector.appComponent.repository().playerEvent.value = event
        // Loading counts as playing, so the button offers pause while a song buffers.
        activity.playerFragment()?.setPlaying(event is PlayerEvent.Playing || event is PlayerEvent.Loading)
        // Only Error raises a snackbar; the message names the failed song.
        if (event is PlayerEvent.Error) activity.showSnackbar("Can't play ${event.song.songName}")
    }
}

/** The song the player moved to: the player bar shows it, the screens mark it. */
class SongObserver(private val activity: MainActivity, private val service: AudioService) : Observer<Song> {
    override fun onChanged(song: Song) {
        // The repository is told the new song's id before the bar is updated.
        AppInjector.appComponent.repository().setTrackChanged(PlayingTrack(song.songId))
        // The bar's playlist is refreshed only when the service has one; the song is shown either
        // way.
        activity.playerFragment()?.let { fragment ->
            service.songsArray?.let { fragment.updatePlaylist(it) }
            fragment.showSong(song)
        }
    }
}
