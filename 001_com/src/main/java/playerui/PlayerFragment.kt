/*
 * The player bar's screen. onViewCreated reads the playlist and the restore flag from the
 * arguments, shows the first song, and wires the play/pause button and the expand transition.
 * Later, MainActivity's observers call showSong, setPlaying and updatePlaylist. showSong and
 * setPlaying check for the view first, so calls made before the view exists or after it is gone
 * are dropped. updatePlaylist only stores the array.
 */
package playerui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.Fragment
import com.telnevia.mobile.R
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.activity.MainActivity
import util.SongHelper

/**
 * The player: a bar (cover, song, play/pause) that opens into the full player with ExoPlayer's
 * PlayerView, which MainActivity attaches to AudioService's player. Arguments: "playlist" (the songs),
 * "isRestoring" (a paused queue is brought back, so it shows as paused until the service tells).
 */
class PlayerFragment : Fragment() {
    /**
     * The queue as last handed in; it stays empty until the arguments or the service supply one.
     */
    private var songs: Array<Song> = emptyArray()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // The Bundle needs the app's class loader to rebuild the Parcelable Song entries.
        args.classLoader = Song::class.java.classLoader
        // A missing "playlist" key leaves an empty queue. An entry that is not a Song throws
        // ClassCastException.
        songs = args.getParcelableArray("playlist")?.map { it as Song }?.toTypedArray() ?: emptyArray()
        // With an empty queue, nothing is shown until SongObserver calls showSong.
        songs.firstOrNull()?.let { showSong(it) }
        // A restored queue starts by offering play. Otherwise isRestoring is false,
        // setPlaying(true) runs, and the button offers pause.
        setPlaying(!args.getBoolean("isRestoring"))
        // The activity is cast without a check, so this fragment must be hosted by MainActivity.
        view.findViewById<Button>(R.id.player_play_pause).setOnClickListener { (activity as MainActivity).togglePlayback() }
        motionLayout().setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

            override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

            override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}

            // The open player covers the bottom menu.
            override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                (activity as? MainActivity)?.setBottomNavigationVisible(currentId != R.id.expanded)
            }
        })
        // The service may already be bound (its connection came before this view): attach to it now.
        (activity as MainActivity).reattachBinder()
    }

    /**
     * The layout is looked up on every call; requireView throws when there is no view.
     */
    private fun motionLayout() = requireView().findViewById<MotionLayout>(R.id.player_motion_layout)

    fun updatePlaylist(songs: Array<Song>) {
        this.songs = songs
    }

    /** Shows the song the player is on. */
    fun showSong(song: Song) {
        // A call that arrives without a view is dropped.
        val view = view ?: return
        view.findViewById<TextView>(R.id.player_title).text = song.songName
        view.findViewById<TextView>(R.id.player_artist).text = song.songArtist
        // The cover goes into the bar's left image, uncropped because circle is false.
        SongHelper.loadCover(view.findViewById<ImageView>(R.id.sul_left_image_view), song.songCoverArt.medium, false)
    }

    /** The button offers pause while playing, play otherwise. */
    fun setPlaying(isPlaying: Boolean) {
        view?.findViewById<Button>(R.id.player_play_pause)?.setText(if (isPlaying) R.string.pause else R.string.play)
    }

    /**
     * No view counts as collapsed. Otherwise only progress 0, the start state, counts, so a
     * mid-transition progress of 0.4 counts as open.
     */
    fun isCollapsed() = view == null || motionLayout().progress == 0f

    /**
     * Animates back to the start state. Unlike isCollapsed, it needs the view.
     */
    fun collapse() = motionLayout().transitionToStart()
}
