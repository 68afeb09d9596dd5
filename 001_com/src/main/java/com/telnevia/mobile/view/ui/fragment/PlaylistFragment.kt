/*
 * Shows one playlist passed in as a navigation argument: its title, owner, cover art and a track
 * list, with two bottom sheets for acting on a single track or on the whole playlist.
 * onViewCreated reads the argument, binds views, wires click handlers and subscribes to many
 * LiveData streams of MixtapeViewModel, whose callbacks then update the adapter, the sheets or
 * playback. Playback goes through MainActivity: startPlayback builds Song objects from the
 * playlist's tracks and hands them over. The list's bottom padding is kept in step with the player
 * bar, and clipToPadding doubles as a flag that records whether the player offset is already
 * applied. selectedTrack, set when a track's "more" control is tapped, is the shared state that
 * the track sheet's actions read.
 */
package com.telnevia.mobile.view.ui.fragment

import adapter.SimpleTrackListAdapter

import ui.BaseFragment
import ui.PlaylistFragmentArgs

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import viewmodel.MixtapeViewModel

import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.PlaylistTrack
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.data.model.TrackAction
import com.telnevia.mobile.player.Song
import com.telnevia.mobile.view.ui.activity.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

import event.TrackChangedEvent
import json.JsonPayload
import util.SongHelper

import android.widget.ImageView

import java.io.File
import java.io.Serializable

class PlaylistFragment : BaseFragment() {

    /**
     * Filled only from the "playlist" argument in onViewCreated; if the fragment has no arguments,
     * it stays uninitialized and the later reads of it throw.
     */
    private lateinit var playlist: Playlist
    private lateinit var simpleTrackListAdapter: SimpleTrackListAdapter
    private lateinit var viewModel: MixtapeViewModel
    private lateinit var bottomTrackSheetBehavior: BottomSheetBehavior<View>
    private lateinit var playlistBottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Null until onMoreTrackClicked runs, so the track sheet's download, remove, add and play
     * actions do nothing before a track's "more" control is tapped.
     */
    private var selectedTrack: PlaylistTrack? = null

    /**
     * Bound method references handed to SimpleTrackListAdapter: a row tap gives its position, a
     * "more" tap gives the PlaylistTrack itself.
     */
    private val trackClickListener: (Int) -> Unit = this::onTrackClicked
    private val moreTrackClickListener: (PlaylistTrack) -> Unit = this::onMoreTrackClicked

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    /**
     * Both sheets are checked because either one being expanded leaves the player container to be
     * shown again; the isInitialized checks cover a fragment destroyed before onViewCreated set up
     * the behaviors.
     */
    override fun onDestroy() {
        super.onDestroy()

        when {
            ::playlistBottomSheetBehavior.isInitialized &&
                    playlistBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                (activity as MainActivity).setPlayerContainerVisible(true)
            }

            // Nothing is done when the track sheet was never set up or is not expanded; only an
            // expanded track sheet falls through to the else branch.
            !::bottomTrackSheetBehavior.isInitialized ||
                    bottomTrackSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED -> Unit
            else -> (activity as MainActivity).setPlayerContainerVisible(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // The view model is assigned in onViewCreated, so on the very first resume it may not
        // exist yet and release is skipped.
        if (::viewModel.isInitialized) {
            viewModel.release()
        }

        activity?.let {
            val visible = (it as MainActivity).isPlayerShown()
            if (visible) {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.tracksView)
                // clipToPadding still true means the player offset has not been added yet, so
                // adding it here cannot double it.
                if (recyclerView.clipToPadding) {

                    var offset = recyclerView.paddingBottom.toFloat()
                    val resources = recyclerView.context.resources

                    // Converts 50dp to pixels: densityDpi / 160 * 50. At 480 dpi that is 480 / 160
                    // * 50 = 150 px added below the last row so the player bar does not cover it.
                    offset += resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50f
                    recyclerView.setPadding(recyclerView.paddingStart, recyclerView.paddingTop,
                            recyclerView.paddingEnd, offset.toInt())
                    recyclerView.clipToPadding = false
                }
            } else {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.tracksView)
                var recyclerPaddingBottom = recyclerView.paddingBottom
                val recyclerPaddingTop = recyclerView.paddingTop
                val recyclerPaddingStart = recyclerView.paddingStart
                val recyclerPaddingEnd = recyclerView.paddingEnd
                val resources = recyclerView.context.resources
                // Same 50dp-in-pixels value as above, recomputed so it can be taken back off.
                val playerPaddingHeight = resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50f
                // Only subtracts when the offset was applied (clipToPadding false) and the padding
                // is big enough, so the bottom padding never goes negative.
                if (recyclerPaddingBottom >= playerPaddingHeight &&
                        !recyclerView.clipToPadding) {
                    recyclerPaddingBottom -= playerPaddingHeight.toInt()
                }
                recyclerView.setPadding(recyclerPaddingStart, recyclerPaddingTop, recyclerPaddingEnd,
                        recyclerPaddingBottom)
                recyclerView.clipToPadding = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { bundle ->
            bundle.classLoader = PlaylistFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("playlist")) {
                throw IllegalArgumentException("Required argument \"playlist\" is missing and does not have an android:defaultValue")
            }
            // A reflection check that Playlist can be stored in a Bundle at all, made before the
            // value is read.
            if (!Parcelable::class.java.isAssignableFrom(Playlist::class.java) &&
                    !Serializable::class.java.isAssignableFrom(Playlist::class.java)) {
                throw UnsupportedOperationException(Playlist::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A present key with a null value is rejected just like a missing key.
            val argPlaylist = bundle.get("playlist") as Playlist?
                    ?: throw IllegalArgumentException("Argument \"playlist\" is marked as non-null but was passed a null value.")
            playlist = PlaylistFragmentArgs(argPlaylist).playlist

            // Bind views.
            trackTitle.text = playlist.title
            playlistTitle.text = playlist.title
            // The play-all button is shown only when the playlist has at least one track.
            setActionButtonState(!playlist.tracks.isNullOrEmpty())
            userName.text = "@${playlist.username}"

            // Init adapter for track list.
            simpleTrackListAdapter = SimpleTrackListAdapter(
                    playlist.tracks,
                    trackClickListener,
                    moreTrackClickListener)

            // The divider is added only if the drawable resolves; otherwise the list has no
            // divider.
            val dividerItemDecoration = DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL)
            val drawable =
                    ContextCompat.getDrawable(requireContext(), R.drawable.divider_track)

            tracksView.apply {
                layoutManager = LinearLayoutManager(this@PlaylistFragment.context)
                setHasFixedSize(true)
                adapter = simpleTrackListAdapter
            }

            // Set divider if drawable is not null.
            drawable?.let {
                dividerItemDecoration.setDrawable(it)
                tracksView.addItemDecoration(dividerItemDecoration)
            }
        }

        // Hook up buttons.
        btPlaylistOptions.setOnClickListener(this::onExpandPlaylistClick)
        btPlay.setOnClickListener(this::onPlayAllClick)
        btSort.setOnClickListener { }

        // Init the view model.
        viewModel = ViewModelProvider(this).get(MixtapeViewModel::class.java)
        // Each observer is tied to viewLifecycleOwner, so callbacks stop when the view is
        // destroyed and are not duplicated when the view is recreated.
        viewModel.apply {

            // Bind to live data.
            sessionState.playlistsLiveData().observe(viewLifecycleOwner) { onPlaylistsChanged(it) }
            deletedLiveData().observe(viewLifecycleOwner) { onPlaylistDeleted(it) }
            downloadStateLiveData().observe(viewLifecycleOwner) { onDownloadStateChanged(it) }
            playbackLiveData().observe(viewLifecycleOwner) { onPlaybackRequested(it) }
            downloadsLiveData().observe(viewLifecycleOwner) { onDownloadsChanged(it) }
            sessionState.currentTrackLiveData().observe(viewLifecycleOwner) { onCurrentTrackChanged(it) }
            removedTrackLiveData().observe(viewLifecycleOwner) { onTrackRemoved(it) }
            playlistChosenLiveData().observe(viewLifecycleOwner) { onPlaylistChosen(it) }
            messageLiveData().observe(viewLifecycleOwner) { showMessage(it) }
            selectedTrackLiveData().observe(viewLifecycleOwner) { onSelectedTrackChanged(it) }
            // A song set on this LiveData (for example by onTrackActionClick) is matched to its
            // track by id and played from that index without repeat.
            currentSongLiveData().observe(viewLifecycleOwner) { song ->
                startPlayback(playlist.tracks.indexOfFirst { it.trackId == song.songId }, false)
            }
        }

        // Init cover art display.
        playlist.assets?.let { coverArt ->
            if (!coverArt.coverFrontLarge.isNullOrEmpty() &&
                    !coverArt.coverFrontSmall.isNullOrEmpty() &&
                    !coverArt.coverFrontMedium.isNullOrEmpty() &&
                    !coverArt.coverFront.isNullOrEmpty()) {
                // The four-image cover grid is used only when all four cover sizes are non-empty;
                // any missing size, or no assets at all, falls back to the single default album
                // art.
                setCoverArtVisible(true)

                // Load cover art images.
                SongHelper.loadCover(coverArt1, coverArt.coverFrontLarge, false)
                SongHelper.loadCover(coverArt2, coverArt.coverFrontSmall, false)
                SongHelper.loadCover(coverArt3, coverArt.coverFrontMedium, false)
                SongHelper.loadCover(coverArt4, coverArt.coverFront, false)
            } else {
                setCoverArtVisible(false)
                trackCoverArt.setImageResource(R.drawable.default_album_art)
            }
        } ?: run {
            setCoverArtVisible(false)
            trackCoverArt.setImageResource(R.drawable.default_album_art)
        }

        // Set up bottom track sheet.
        bottomTrackSheetBehavior = BottomSheetBehavior.from<View>(bottomTrackSheet).apply {
            // TrackSheetCallback and PlaylistSheetCallback receive this fragment, so sheet state
            // changes can call back into it.
            setBottomSheetCallback(TrackSheetCallback(this@PlaylistFragment))
        }
        btDownload.setOnClickListener(this::onDownloadClick)
        pvAddToPlaylist.setOnClickListener(this::onChooseAddToPlaylistClick)
        // The play button in the track sheet is forced visible before its handler is attached.
        btPlayTrack.apply { visibility = View.VISIBLE }
                .setOnClickListener(this::onTrackActionClick)
        btHideSheet.setOnClickListener(this::onHideTrackClick)
        btRemoveTrack.setOnClickListener(this::onRemoveTrackClick)

        // Set up playlist sheet.
        playlistBottomSheetBehavior = BottomSheetBehavior.from<View>(bottomPlaylistSheet).apply {
            setBottomSheetCallback(PlaylistSheetCallback(this@PlaylistFragment))
        }
        playlistSheetTitle.text = playlist.title
        playlistSheetUserName.text = playlist.username
        btFollowPlaylist.setOnClickListener(this::onFollowPlaylistClick)
        btHidePlaylistSheet.setOnClickListener(this::onHidePlaylistClick)
    }

    /**
     * The single track cover is made INVISIBLE rather than GONE when the grid shows, so it keeps
     * its space in the layout.
     */
    private fun setCoverArtVisible(visible: Boolean) {
        if (visible) {
            coverArt1.visibility = View.VISIBLE
            coverArt2.visibility = View.VISIBLE
            coverArt3.visibility = View.VISIBLE
            coverArt4.visibility = View.VISIBLE
            trackCoverArt.visibility = View.INVISIBLE
        } else {
            coverArt1.visibility = View.GONE
            coverArt2.visibility = View.GONE
            coverArt3.visibility = View.GONE
            coverArt4.visibility = View.GONE
            trackCoverArt.visibility = View.VISIBLE
        }
    }

    /**
     * Hiding also zeroes alpha and disables the button, so it cannot be tapped even if made
     * visible elsewhere.
     */
    private fun setActionButtonState(enabled: Boolean) {
        if (enabled) {
            requireView().findViewById<Button>(R.id.btPlay).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btPlay).alpha = 1f
            requireView().findViewById<Button>(R.id.btPlay).isEnabled = true
        } else {
            requireView().findViewById<Button>(R.id.btPlay).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btPlay).alpha = 0f
            requireView().findViewById<Button>(R.id.btPlay).isEnabled = false
        }
    }

    /**
     * position is the index of the track to start from; repeat is passed straight through to
     * MainActivity.
     */
    private fun startPlayback(position: Int, repeat: Boolean) {
        val mainActivity = (activity as MainActivity)

        val playlistCopy = playlist
        val songsDirectory = File(requireContext().getExternalFilesDir(null), "Songs")
        // playlistCopy is the same Playlist object, so localPath is written onto this fragment's
        // tracks. A path set earlier is dropped once its file is gone, so that track streams.
        // Files are expected at Songs/<mixtapeId>/<trackId>.mp3.
        for (track in playlistCopy.tracks) {
            val localTrackPathFile: String = songsDirectory.absolutePath + "/" + track.mixtapeId + '/' + track.trackId + ".mp3"
            if (File(localTrackPathFile).exists()) {
                track.localPath = songsDirectory.absolutePath + "/" + track.mixtapeId + '/' + track.trackId + ".mp3"
            } else {
                track.localPath = null
            }
        }

        val playlistCopyId = playlistCopy.id
        // Each track becomes a Song with both the remote mediaUrl and, when a local file was found
        // above, a local Uri; an empty or null localPath gives a null local Uri.
        val songs = playlistCopy.tracks.map { track ->

            val file = track.localPath
            val localUri: Uri? = if (file.isNullOrEmpty()) {
                null
            } else {
                Uri.parse(file)
            }

            val songId = track.trackId
            val uri = Uri.parse(track.mediaUrl)
            val title = track.title
            val artists = track.artists
            val album = track.mixtapeTitle
            val assets = track.assets
            // playtime is narrowed to Int for Song.
            val playtime = track.playtime.toInt()
            val songIndex = track.position
            val allowDownloads = track.allowDownloads
            val mixtapeId = track.mixtapeId
            Song(songId, uri, localUri, title, artists, album, assets, playtime, songIndex, allowDownloads, mixtapeId)
        }
        // Rotates the list so playback starts at position and wraps around. With five songs and
        // position 2 the order is 2, 3, 4, 0, 1; position 0 keeps the original order.
        val playlistSongs = if (position != 0) {
            val newList = mutableListOf<Song>()
            for (i in position..songs.lastIndex) {
                newList.add(songs[i])
            }
            for (i in 0 until position) {
                newList.add(songs[i])
            }
            newList.toTypedArray()
        } else {
            songs.toTypedArray()
        }

        // The playlist id travels with the songs so MainActivity knows which playlist is playing.
        mainActivity.startPlayback(playlistSongs, repeat, playlistCopyId)

        // Update playlist recycler padding.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.tracksView)
        if (recyclerView.clipToPadding) { // Only add the player offset once.

            // Same 50dp player offset as in onResume, added because starting playback shows the
            // player bar.
            var offset = recyclerView.paddingBottom.toFloat()
            val resources = recyclerView.context.resources

            offset += resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50f
            recyclerView.setPadding(recyclerView.paddingStart, recyclerView.paddingTop,
                    recyclerView.paddingEnd, offset.toInt())
            recyclerView.clipToPadding = false

        }
    }

    /**
     * Both hide helpers collapse the sheet rather than hiding it, and do nothing if the sheet was
     * never set up.
     */
    private fun hideTrackSheet() {
        if (::bottomTrackSheetBehavior.isInitialized) {
            bottomTrackSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun hidePlaylistSheet() {
        if (::playlistBottomSheetBehavior.isInitialized) {
            playlistBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    // ================================= Event Callbacks =================================

    private fun onSelectedTrackChanged(selectedTrack: PlaylistTrack?) {
    }

    /**
     * Each new playlists list rebuilds the picker, with a PlaylistChooserCallback bound to this
     * fragment and the shared view model.
     */
    private fun onPlaylistsChanged(playlists: List<Playlist?>) {
        val callback =
                PlaylistChooserCallback(
                    this@PlaylistFragment)
        showPlaylistPicker(playlists, viewModel, callback)
    }

    private fun onExpandPlaylistClick(view: View) {
        playlistBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * view?.let skips the toast and navigation if the view is already gone; otherwise it stops
     * playback and leaves the screen, since the playlist no longer exists.
     */
    private fun onPlaylistDeleted(deleted: Boolean) {
        if (deleted) {
            view?.let { rootView ->
                Toast.makeText(requireActivity(), "${playlist.title} was deleted",
                        Toast.LENGTH_LONG).show()
                if (activity != null) {
                    val mainActivity = (activity as MainActivity)
                    mainActivity.stopPlayback()
                }
                rootView.findNavController().popBackStack()
            }
        }
    }

    private fun onDownloadStateChanged(downloadState: Int?) {
        // The codes map to button states: 0 disables the button and shows "downloading", 1 shows
        // "download complete" only if the selected track's file now exists on disk, and -1
        // re-enables or disables the button according to the track's allowDownloads flag.
        when (downloadState) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.btDownload).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.downloading)
            }
            1 -> {
                selectedTrack?.apply {
                    val trackId = this.trackId
                    val mixtapeId = this.mixtapeId

                    // Builds the same Songs/<mixtapeId>/<trackId>.mp3 path that startPlayback
                    // checks.
                    val songsDirectory = File(requireContext().getExternalFilesDir(null), "Songs")
                    val file =
                            File(songsDirectory.absolutePath + '/' + mixtapeId + '/' + trackId + ".mp3")
                    if (file.exists()) {
                        requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download_complete)
                    }
                }
            }
            -1 -> {
                selectedTrack?.apply {
                    if (allowDownloads) {
                        // Download is enabled on this track.
                        requireView().findViewById<LinearLayout>(R.id.btDownload).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download)
                    } else {
                        // Download is not enabled on this track.
                        requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download_not_available)
                        requireView().findViewById<LinearLayout>(R.id.btDownload).isEnabled = false
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * The sheet is collapsed first; guests get a sign-in prompt instead of the action.
     */
    private fun onChooseAddToPlaylistClick(unused: View) {
        hideTrackSheet()
        if (viewModel.isGuest()) {
            showSignInPrompt(R.id.signin_prompt_bookmarks)
        } else {
            selectedTrack?.let { selected ->
                val track = Track(selected.trackId, selected.mediaUrl, selected.position,
                        selected.title, selected.playtime)
                // The Track built from the selected PlaylistTrack is handed to the view model's
                // playTrack together with the selection itself.
                viewModel.playTrack(track, null, selected)
            }
        }
    }

    /**
     * The Triple carries the track, the id of the playlist it belongs to, and the action performed
     * on it.
     */
    private fun onPlaybackRequested(playbackRequest: Triple<PlaylistTrack, Int, TrackAction>) {
        activity?.let {

            // Unwrap the values.
            val track = playbackRequest.first
            val playlistId = playbackRequest.second
            val action = playbackRequest.third

            // Unwrapped values.
            val song: Song = SongHelper.toSong(track, false)
                    .also {
                        // The Song's local Uri is filled from SongHelper so a downloaded copy can
                        // be played instead of streaming.
                        it.songLocalUri = SongHelper.localUri(requireContext(), it.mixtapeId, it.songId)
                    }
            val mainActivity = it as MainActivity
            mainActivity.playSong(song, playlistId, action)

            // Add the track to the adapter when it was added to this playlist.
            if (playlistId == playlist.id && action == TrackAction.ADD) {
                if (::simpleTrackListAdapter.isInitialized) {
                    simpleTrackListAdapter.addTrack(playbackRequest.first)
                }
            }
        }
    }

    private fun onTrackRemoved(removedTrack: PlaylistTrack) {
        if (::simpleTrackListAdapter.isInitialized) {
            simpleTrackListAdapter.removeTrack(removedTrack)
            // DEFAULT_INDEX is 0 here, so the play-all button hides once the last track is
            // removed.
            setActionButtonState(simpleTrackListAdapter.itemCount != DEFAULT_INDEX)
        }
    }

    private fun onRemoveTrackClick(unused: View) {
        hideTrackSheet()

        // The inner lambda parameter track shadows the outer one; the REMOVE request gets the
        // newly built Track plus the original selected PlaylistTrack.
        selectedTrack?.let { track ->
            Track(track.trackId, track.mediaUrl, track.position,
                    track.title, track.playtime)
                    .also { track ->
                        viewModel.modifyPlaylistTrack(track, playlist.id,
                                TrackAction.REMOVE, null, selectedTrack)
                    }
        }
    }

    private fun onDownloadClick(unused: View) {
        hideTrackSheet()
        // The guest check comes first, so guests are prompted even when a track is selected;
        // otherwise a download starts only with a track selected.
        when {
            viewModel.isGuest() -> showSignInPrompt(R.id.signin_prompt_bookmarks)
            selectedTrack != null -> viewModel.downloadTrack()
        }
    }

    private fun onHideTrackClick(unused: View) {
        hideTrackSheet()
    }

    private fun onPlayAllClick(unused: View) {
        // Guards against a tap before the argument has been read; play-all always starts at the
        // first track with repeat on.
        if (::playlist.isInitialized) {
            startPlayback(DEFAULT_INDEX, true)
        }
    }

    private fun onTrackActionClick(unused: View) {
        hideTrackSheet()
        if (viewModel.isGuest()) {

            // Guests are asked to sign in instead.
            showSignInPrompt(R.id.signin_prompt_bookmarks)
        } else {

            selectedTrack?.let {

                val song: Song = SongHelper.toSong(it, false)
                val songId = it.trackId
                val mixtapeId = it.mixtapeId
                // A downloaded song is played by setting currentSongLiveData, whose observer in
                // onViewCreated finds the track's index and calls startPlayback; the adapter is
                // told the playing song id directly.
                if (SongHelper.isDownloaded(songId, mixtapeId, requireContext())) {

                    // Play if downloaded.
                    viewModel.currentSongLiveData().value = song
                    simpleTrackListAdapter.setPlayingSong(song.songId)
                } else {

                    // Stream if online.
                    activity?.let {
                        if (SongHelper.canStream(it)) {

                            // Streaming is offered only when SongHelper.canStream allows it;
                            // otherwise a subscription prompt is shown.
                            viewModel.addSong(song)

                            val offset = DEFAULT_INDEX
                            // The song is passed on by its SongHelper key with offset 0 rather
                            // than as a Track object.
                            val songKey = SongHelper.songKey(song)
                            viewModel.modifyPlaylistTrack(songKey, offset)
                        } else {
                            showSubscriptionPrompt()
                        }
                    }
                }
            }
        }
    }

    private fun onCurrentTrackChanged(entry: TrackChangedEvent?) {
        if (entry != null) {
            val activity = activity
            if (activity != null) {
                val mainActivity = activity as MainActivity
                // The playing row is highlighted only while the player is shown and after both the
                // adapter and the playlist are set up.
                if (::simpleTrackListAdapter.isInitialized && ::playlist.isInitialized && mainActivity.isPlayerShown()) {
                    val track = playlist.tracks.firstOrNull { track ->
                        track.trackId == entry.trackId
                    }
                    if (track != null) {
                        // The index comes from this fragment's playlist.tracks, which the adapter
                        // is assumed to mirror in the same order.
                        val position = playlist.tracks.indexOf(track)
                        simpleTrackListAdapter.setPlayingPosition(position)
                    }
                }
            }
        }
    }

    private fun onFollowPlaylistClick(view: View) {
        hidePlaylistSheet()
        viewModel.followPlaylist(playlist.id)
    }

    private fun onHidePlaylistClick(view: View) {
        hidePlaylistSheet()
    }

    /**
     * Hands the downloaded tracks to the adapter, which uses them for its rows; ignored until the
     * adapter exists.
     */
    private fun onDownloadsChanged(downloads: List<Track>) {
        if (::simpleTrackListAdapter.isInitialized) {
            simpleTrackListAdapter.setDownloads(downloads)
        }
    }

    /**
     * Records the tapped track as the selection that every track sheet action works on, then fills
     * and expands that sheet.
     */
    private fun onMoreTrackClicked(item: PlaylistTrack) {

        // Synchronize selected track.
        selectedTrack = item
        // Guests skip loading track details but still get the sheet and the status check.
        if (!viewModel.isGuest()) viewModel.loadTrackDetails(item.trackId)

        // Bind to data.
        SongHelper.loadCover(trackImage, item.assets.coverFrontLarge, false)
        pvTitle.text = item.artists
        pvContent.text = item.title
        viewModel.checkTrackStatus(item.trackId)

        // The download row is enabled only for tracks that allow downloads; a track already on
        // disk shows a removal label instead of "download".
        if (item.allowDownloads) {

            requireView().findViewById<LinearLayout>(R.id.btDownload).isEnabled = true
            if (SongHelper.isDownloaded(item.trackId, item.mixtapeId, requireContext())) {

                // The song is already downloaded so show a removal prompt.
                requireView().findViewById<TextView>(R.id.tvDownload).text = "Remove from my library"
            } else {

                // The song is not already downloaded so show a download prompt.
                requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download)
            }
        } else {

            // The song can't be downloaded.
            requireView().findViewById<TextView>(R.id.tvDownload).text = getString(R.string.download_not_available)
            requireView().findViewById<LinearLayout>(R.id.btDownload).isEnabled = false
        }

        // Expand bottom sheet.
        bottomTrackSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Runs after a playlist is picked in the chooser: the selected track is added to the chosen
     * playlist, the event is logged and the dialog is cleared so the next pick opens a new one.
     */
    private fun onPlaylistChosen(chosenPlaylist: Playlist) {
        selectedTrack?.apply {

            // Add the selected track to the chosen playlist.
            val track = Track(trackId, this@apply.mediaUrl, position,
                    title, playtime)

            viewModel.modifyPlaylistTrack(track, chosenPlaylist.id, TrackAction.ADD,
                    null, this)
            viewModel.logEvent("add_to_playlist")

            // Dismiss the playlist chooser.
            playlistDialog?.let {
                it.dismiss()
                // Nulled after dismissing so a later callback does not dismiss the same dialog
                // twice.
                playlistDialog = null
            }
        }
    }

    // ================================= Adapter Callbacks =================================

    private fun onTrackClicked(position: Int) {
        // The mixtape id of the tapped track goes into a JSON payload logged with the
        // "select_song" event before playback starts at that position without repeat.
        val extra = JsonPayload()
        extra.put("mixtape_id", playlist.tracks[position].mixtapeId)
        viewModel.logEvent("select_song", true,
                Pair("extra_json", extra.toString()))
        startPlayback(position, false)
    }

    companion object {
        /**
         * Used as the start index for play-all, as the empty item count for hiding the play
         * button, and as the offset for streaming a single song.
         */
        const val DEFAULT_INDEX = 0
    }

    // The layout's views, looked up where kotlinx.android.synthetic looked them up.
    private val trackTitle get() = requireView().findViewById<TextView>(R.id.trackTitle)
    /**
     * Each of these getters calls requireView, so reading any of them before onCreateView returns
     * or after the view is destroyed throws; each read also repeats the lookup.
     */
    private val playlistTitle get() = requireView().findViewById<TextView>(R.id.playlistTitle)
    private val userName get() = requireView().findViewById<TextView>(R.id.userName)
    private val tracksView get() = requireView().findViewById<RecyclerView>(R.id.tracksView)
    private val btPlaylistOptions get() = requireView().findViewById<View>(R.id.btPlaylistOptions)
    private val btPlay get() = requireView().findViewById<Button>(R.id.btPlay)
    private val btSort get() = requireView().findViewById<View>(R.id.btSort)
    private val coverArt1 get() = requireView().findViewById<ImageView>(R.id.coverArt1)
    private val coverArt2 get() = requireView().findViewById<ImageView>(R.id.coverArt2)
    private val coverArt3 get() = requireView().findViewById<ImageView>(R.id.coverArt3)
    private val coverArt4 get() = requireView().findViewById<ImageView>(R.id.coverArt4)
    private val trackCoverArt get() = requireView().findViewById<ImageView>(R.id.trackCoverArt)
    private val bottomTrackSheet get() = requireView().findViewById<View>(R.id.bottomTrackSheet)
    private val btDownload get() = requireView().findViewById<View>(R.id.btDownload)
    private val pvAddToPlaylist get() = requireView().findViewById<View>(R.id.pvAddToPlaylist)
    private val btPlayTrack get() = requireView().findViewById<View>(R.id.btPlayTrack)
    private val btHideSheet get() = requireView().findViewById<View>(R.id.btHideSheet)
    private val btRemoveTrack get() = requireView().findViewById<View>(R.id.btRemoveTrack)
    private val bottomPlaylistSheet get() = requireView().findViewById<View>(R.id.bottomPlaylistSheet)
    private val playlistSheetTitle get() = requireView().findViewById<TextView>(R.id.playlistSheetTitle)
    private val playlistSheetUserName get() = requireView().findViewById<TextView>(R.id.playlistSheetUserName)
    private val btFollowPlaylist get() = requireView().findViewById<View>(R.id.btFollowPlaylist)
    private val btHidePlaylistSheet get() = requireView().findViewById<View>(R.id.btHidePlaylistSheet)
    private val trackImage get() = requireView().findViewById<ImageView>(R.id.trackImage)
    private val pvTitle get() = requireView().findViewById<TextView>(R.id.pvTitle)
    private val pvContent get() = requireView().findViewById<TextView>(R.id.pvContent)
}
