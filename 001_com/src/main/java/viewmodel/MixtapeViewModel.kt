/*
 * Backs the playlist screen. Private MutableLiveData streams are exposed read-only, and work on
 * the playlist table runs through launchIo. The track picked in the sheet is held in
 * selectedTrack, which playTrack or checkTrackStatus sets. downloadTrack acts on that track, so
 * one of those two must run first. A playlist edit rewrites the whole stored playlist row, then
 * posts the change to playback, and to removedTrack as well for a removal.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.PlaylistTrack
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.data.model.TrackAction
import com.telnevia.mobile.player.Song
import di.AppInjector
import kotlinx.coroutines.cancelChildren
import util.SongHelper
import viewmodels.AppViewModel

/** The playlist screen's view model: its tracks in the database, the track picked in its sheet, downloads. */
class MixtapeViewModel(application: Application) : AppViewModel(application) {
    /**
     * The shared DownloadsRepository from the app component; downloads are enqueued through it.
     */
    private val downloads = AppInjector.appComponent.downloads()
    private val deleted = MutableLiveData<Boolean>()
    /**
     * 0 while a download is being started, 1 when the picked track's file exists, and -1 when it
     * does not.
     */
    private val downloadState = MutableLiveData<Int?>()
    /**
     * The edited track, the playlist id, and whether the track was added or removed.
     */
    private val playback = MutableLiveData<Triple<PlaylistTrack, Int, TrackAction>>()
    private val savedTracks = MutableLiveData<List<Track>>()
    private val removedTrack = MutableLiveData<PlaylistTrack>()
    private val playlistChosen = MutableLiveData<Playlist>()
    private val message = MutableLiveData<String>()
    private val selectedTrack = MutableLiveData<PlaylistTrack?>()
    private val currentSong = MutableLiveData<Song>()

    /** The screen's session state: the user's playlists to choose from, and the playing track. */
    inner class SessionState {
        val playlists = MutableLiveData<List<Playlist?>>()
        fun playlistsLiveData(): LiveData<List<Playlist?>> = playlists
        // Delegates to the repository, so it follows the player rather than this screen.
        fun currentTrackLiveData() = repository.currentTrackLiveData()
    }

    /**
     * One instance per view model. It is an inner class, so it reads this view model's repository.
     */
    val sessionState = SessionState()

    fun deletedLiveData(): LiveData<Boolean> = deleted
    fun downloadStateLiveData(): LiveData<Int?> = downloadState
    fun playbackLiveData(): LiveData<Triple<PlaylistTrack, Int, TrackAction>> = playback
    fun downloadsLiveData(): LiveData<List<Track>> = savedTracks
    fun removedTrackLiveData(): LiveData<PlaylistTrack> = removedTrack
    fun playlistChosenLiveData(): LiveData<Playlist> = playlistChosen
    fun messageLiveData(): LiveData<String> = message
    fun selectedTrackLiveData(): LiveData<PlaylistTrack?> = selectedTrack
    /**
     * Returned as MutableLiveData, so the screen can set it directly as well as through addSong.
     */
    fun currentSongLiveData(): MutableLiveData<Song> = currentSong

    fun isGuest() = repository.isSignedOut()

    /** Stops the loads still running. */
    fun release() = viewModelScope.coroutineContext.cancelChildren()

    fun choosePlaylist(playlist: Playlist) {
        playlistChosen.value = playlist
    }

    /** The sheet's track is to go to another playlist: the user's playlists are loaded to choose from. */
    @Suppress("UNUSED_PARAMETER")
    fun playTrack(track: Track, position: Any?, playlistTrack: PlaylistTrack?) {
        // Set immediately, before the load starts, so downloadTrack can use the track at once.
        selectedTrack.value = playlistTrack
        // postValue can be called from any thread, unlike setting value, so the list is posted
        // from inside the job.
        launchIo { sessionState.playlists.postValue(database.getPlaylistDao().getAll().map { it.playlist }) }
    }

    /** Adds the track to a playlist or removes it, in the database; the player's queue follows. */
    @Suppress("UNUSED_PARAMETER")
    fun modifyPlaylistTrack(track: Track, playlistId: Int, action: TrackAction, position: Any?, playlistTrack: PlaylistTrack?) {
        // Without a PlaylistTrack nothing happens.
        val changed = playlistTrack ?: return
        launchIo {
            val dao = database.getPlaylistDao()
            // The stored row is found by pId among all playlists. An unknown id ends the job
            // without posting anything.
            val stored = dao.getAll().firstOrNull { it.pId == playlistId } ?: return@launchIo
            // The track is dropped by id first. ADD of a track already in the list therefore moves
            // it to the end instead of duplicating it, and REMOVE of a missing track leaves the
            // list as it was.
            val tracks = stored.playlist.tracks.filter { it.id != changed.id }
            // The whole row is written back through insert with the new track list.
            dao.insert(stored.copy(playlist = stored.playlist.copy(tracks = if (action == TrackAction.ADD) tracks + changed else tracks)))
            // playback is posted for both actions; removedTrack is posted only for REMOVE.
            playback.postValue(Triple(changed, playlistId, action))
            if (action == TrackAction.REMOVE) removedTrack.postValue(changed)
        }
    }

    /** A streamed track (its song key) starts at offset seconds. */
    fun modifyPlaylistTrack(songKey: String, offset: Int) = logEvent("stream_track", false, android.util.Pair("song", "$songKey@$offset"))

    fun addSong(song: Song) {
        // Setting value directly means this must be called on the main thread.
        currentSong.value = song
    }

    fun downloadTrack() {
        // Does nothing until a track has been picked.
        val track = selectedTrack.value ?: return
        // 0 is set before the enqueue. Only checkTrackStatus later posts 1 or -1.
        downloadState.value = 0
        // Converted with local false, so the song carries only its remote address, which
        // DownloadManager fetches.
        launchIo { downloads.download(SongHelper.toSong(track, false)) }
    }

    fun followPlaylist(playlistId: Int) = launchIo {
        val dao = database.getPlaylistDao()
        // The row's favourite flag is set only when pId matches; the message is posted whether or
        // not a row matched.
        dao.getAll().firstOrNull { it.pId == playlistId }?.let { dao.insert(it.copy(isFavoritePlaylist = true)) }
        message.postValue("Following")
    }

    /**
     * Only logs an event carrying the track id; nothing is loaded.
     */
    fun loadTrackDetails(trackId: Int) = logEvent("track_details", false, android.util.Pair("track", trackId.toString()))

    /** The track picked in the sheet (from the user's playlists), and whether it is saved (1) or not (-1). */
    fun checkTrackStatus(trackId: Int) = launchIo {
        // The first match across all stored playlists wins. A track id found in no playlist posts
        // nothing.
        val track = database.getPlaylistDao().getAll().flatMap { it.playlist.tracks }.firstOrNull { it.id == trackId } ?: return@launchIo
        selectedTrack.postValue(track)
        // 1 when the file that getSongFile names exists, -1 otherwise.
        downloadState.postValue(if (SongHelper.isDownloaded(track.id, track.mixtapeId, getApplication())) 1 else -1)
    }
}
