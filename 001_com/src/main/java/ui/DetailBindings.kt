/*
 * Supporting code for the mixtape screen: its navigation arguments, a click listener and two
 * observers, and a comparator for track order. The listener and observers route by an integer
 * index to DetailFragment's handlers. DetailFragment fixes those indexes when it creates these
 * objects, so the numbering here and there must change together. An index with no branch does
 * nothing.
 */
package ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.data.model.TrackAction
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.telnevia.mobile.view.ui.fragment.DetailFragment
import state.DownloadStatus
import state.PlayingTrack
import state.SessionEvent

/** The screens' base under the name DetailFragment, PlaylistFragment and SearchFragment use. */
typealias BaseFragment = fragments.BaseFragment

/** DetailFragment's arguments: the mixtape, and the screen it was opened from. */
class DetailFragmentArgs(val mixtape: Item, val source: String) {
    /**
     * The keys "mixtape" and "source" must match the ones fromBundle reads.
     */
    fun toBundle() = Bundle().apply {
        putParcelable("mixtape", mixtape)
        putString("source", source)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DetailFragmentArgs {
            // Item is Parcelable, so the Bundle needs the app's class loader to rebuild it.
            bundle.classLoader = Item::class.java.classLoader
            // A missing mixtape throws; a missing source becomes empty instead.
            return DetailFragmentArgs(bundle.getParcelable("mixtape")!!, bundle.getString("source").orEmpty())
        }
    }
}

/** PlaylistFragment's argument: the playlist. */
data class PlaylistFragmentArgs(val playlist: Playlist)

/** The mixtape screen's buttons, by the index DetailFragment gives each. */
class DetailClickListener(private val fragment: DetailFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Index 1 navigates up directly; every other branch hands the clicked view to a
        // DetailFragment handler. Indexes outside 0 to 12 are ignored.
        when (index) {
            0 -> fragment.onCommentButtonClick(v)
            1 -> fragment.findNavController().navigateUp()
            2 -> fragment.onPlayButtonClick(v)
            3 -> fragment.onMoreClick(v)
            4 -> fragment.onDetailsDownloadClick(v)
            5 -> fragment.onMixtapeSheetCloseClick(v)
            6 -> fragment.onShareClick(v)
            7 -> fragment.onAddToPlaylistClick(v)
            8 -> fragment.onCommentsClick(v)
            9 -> fragment.onTrackDownloadClick(v)
            10 -> fragment.onTrackQueueClick(v)
            11 -> fragment.onTrackSheetCloseClick(v)
            12 -> fragment.onTrackPlayClick(v)
        }
    }
}

/** Whether the user is signed in (index 4), for the mixtape screen. */
class DetailObserver(private val fragment: DetailFragment, private val index: Int) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // Only index 4 is handled, so an observer built with any other index ignores every value.
        if (index == 4) fragment.onLoggedInChanged(value)
    }
}

/** Hands the mixtape screen's data to its handlers; the index (DetailFragment's) picks the handler. */
object LiveDataBinder {
    /**
     * The unchecked cast lets one observe call serve LiveData of any type. Each branch then casts
     * the value to what its handler takes, so binding an index to data of another type throws
     * ClassCastException when a value arrives.
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(fragment: DetailFragment, index: Int, data: LiveData<*>, owner: LifecycleOwner) {
        (data as LiveData<Any?>).observe(owner) { value ->
            when (index) {
                // Non-null casts throw on a null value, so indexes 0, 2, 3, 5, 6, 7, 8, 10 and 14
                // need data that never holds null. Indexes 9, 11, 12 and 13 accept null, and index
                // 1 passes the value through unchanged.
                0 -> fragment.onMixtapeLoaded(value as Item)
                1 -> fragment.onPlaybackStateChanged(value)
                2 -> fragment.showLoading(value as Boolean)
                3 -> fragment.showError(value as String)
                // Two indexes share one handler, so two separate message streams can feed the same
                // display.
                5, 14 -> fragment.showMessage(value as String)
                6 -> fragment.onPlaylistCreated(value as Boolean)
                // Queues the song in the activity's player with ADD and position -1. The step is
                // skipped when the fragment's activity is not MainActivity.
                7 -> (fragment.activity as? MainActivity)?.playSong(value as Song, -1, TrackAction.ADD)
                8 -> fragment.onPlaylistsLoaded(value as List<Playlist>)
                9 -> fragment.onSessionChanged(value as SessionEvent?)
                10 -> fragment.onDownloadsChanged(value as List<*>)
                11 -> fragment.onTrackChanged(value as PlayingTrack?)
                12 -> fragment.onTrackDownloadStatusChanged(value as Int?)
                13 -> fragment.onMixtapeDownloadStatusChanged(value as DownloadStatus?)
            }
        }
    }
}

/** A mixtape's tracks in their order on it. */
class TrackOrderComparator : Comparator<Track> {
    /**
     * Sorts ascending by position: positions 3, 1, 2 sort to 1, 2, 3.
     */
    override fun compare(a: Track, b: Track) = a.position.compareTo(b.position)
}
