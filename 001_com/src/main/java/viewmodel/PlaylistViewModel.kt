/*
 * Holds one mixtape screen's state as LiveData the screen observes: the mixtape, which of its
 * tracks are saved, per-track and whole-mixtape download status, queue and toast messages, and the
 * user's local playlists. setMixtape must come before the track and download operations, because
 * they read the held item and return quietly while it is null. Disk and database work runs through
 * launchIo off the main thread and reaches the screen by postValue, while the quick sheet actions
 * set values directly. The track id kept by setTrackSelected or playTrack is what
 * addSelectedTrackToQueue later looks up.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telnevia.mobile.R
import com.telnevia.mobile.data.model.Item
import com.telnevia.mobile.data.model.LocalFavorite
import com.telnevia.mobile.data.model.LocalPlaylist
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.PlaylistAssets
import com.telnevia.mobile.data.model.PlaylistTrack
import com.telnevia.mobile.data.model.Track
import com.telnevia.mobile.player.Song
import data.Repository
import playback.PlayerEvent
import repository.DownloadsRepository
import di.AppInjector
import state.DownloadStatus
import state.SessionEvent
import util.SongHelper
import viewmodels.AppViewModel

/**
 * The mixtape screen's view model: the mixtape (given, or loaded by id), its downloads, the track the
 * user picked in its sheet, and the user's playlists to add that track to (kept in the database).
 */
class PlaylistViewModel(application: Application) : AppViewModel(application) {
    private val downloads = AppInjector.appComponent.downloads()
    private val mixtape = MutableLiveData<Item>()
    private val messages = MutableLiveData<String>()
    private val libraryCreated = MutableLiveData<Boolean>()
    private val createdPlaylist = MutableLiveData<String>()
    private val queue = MutableLiveData<Song>()
    private val playlists = MutableLiveData<List<Playlist>>()
    private val session = MutableLiveData<SessionEvent>()
    private val savedTracks = MutableLiveData<List<Track>>()
    private val trackStatus = MutableLiveData<Int>()
    private val mixtapeStatus = MutableLiveData<DownloadStatus>()
    private val loading = MutableLiveData<Boolean>()
    /**
     * Ids of tracks the user asked to download while this view model lives; setTrackCached reports
     * them as 0 until the file is on disk. Nothing here ever removes an entry.
     */
    private val requested = mutableSetOf<Int>()
    /**
     * Set only by setMixtape; loadMixtape posts to the LiveData but does not fill this.
     */
    private var current: Item? = null
    /**
     * -1 until a track is picked; addSelectedTrackToQueue does nothing when no track of the
     * mixtape has the kept id.
     */
    private var selectedTrackId = -1

    fun getMixtape(): LiveData<Item> = mixtape
    fun getPlayState(): LiveData<PlayerEvent> = repository.playerEvent
    fun getSongs(): LiveData<String> = messages
    fun getLibrary(): LiveData<Boolean> = libraryCreated
    fun getCreatedPlaylist(): LiveData<String> = createdPlaylist
    fun getQueue(): LiveData<Song> = queue
    fun getPlaylists(): LiveData<List<Playlist>> = playlists
    fun getSession(): LiveData<SessionEvent> = session
    fun getDownloads(): LiveData<List<Track>> = savedTracks
    fun getStatus(): LiveData<Int> = trackStatus
    fun getMixtapeStatus(): LiveData<DownloadStatus> = mixtapeStatus
    fun getLoading(): LiveData<Boolean> = loading
    fun getAppRepository(): Repository = repository
    fun getSongStorage(): DownloadsRepository = downloads

    fun isSignedOut() = repository.isSignedOut()

    /**
     * Shows loading while it fetches, but does not set current, so the track and download methods
     * still wait for setMixtape.
     */
    fun loadMixtape(mixtapeId: Int) = launchIo(loading) { mixtape.postValue(repository.mixtape(mixtapeId)) }

    fun setMixtape(item: Item) {
        current = item
        // Announces at once whether the user is signed in, as the negation of isSignedOut.
        session.value = SessionEvent(!isSignedOut())
    }

    /**
     * Lists the saved tracks from current with this id, so it has effect only after setMixtape.
     */
    fun setMixtapeId(mixtapeId: Int) = refreshDownloads(mixtapeId)

    fun onResume() {
        current?.let { refreshDownloads(it.id) }
    }

    fun onLoggedIn() = onResume()

    /** A session event the screen saw: a stale one (signed in or out since) is corrected. */
    fun updateSession(event: SessionEvent?) {
        // A stale event has isSignedIn equal to isSignedOut(): the screen holds isSignedIn true,
        // the user has since signed out, isSignedOut() is true, and a fresh SessionEvent(false) is
        // set. Null or still-correct events change nothing.
        if (event != null && event.isSignedIn == isSignedOut()) session.value = SessionEvent(!isSignedOut())
    }

    /** The tracks of the mixtape already saved, and its download's status. */
    private fun refreshDownloads(mixtapeId: Int) = launchIo {
        val item = current ?: return@launchIo
        // Keeps only the tracks whose file SongHelper finds for this mixtape id; with none saved
        // an empty list is posted.
        savedTracks.postValue(item.tracks.filter { SongHelper.isDownloaded(it.id, mixtapeId, getApplication()) })
        // A null status leaves the last posted status in place.
        downloads.mixtapeStatus(mixtapeId)?.let { mixtapeStatus.postValue(it) }
    }

    fun setTrackSelected(trackId: Int) {
        selectedTrackId = trackId
    }

    /** The track's download status: 1 saved, 0 downloading, -1 neither. */
    fun setTrackCached(trackId: Int) {
        val item = current ?: return
        // A track the user asked to download that is not yet on disk gives 0; once the file
        // exists, 1 wins because it is checked first.
        trackStatus.value = when {
            SongHelper.isDownloaded(trackId, item.id, getApplication()) -> 1
            trackId in requested -> 0
            else -> -1
        }
    }

    /** Saves the whole mixtape through DownloadManager, and keeps it in My music. */
    fun startDownload() {
        val item = current ?: return
        logEvent("download_mixtape", true)
        launchIo {
            // The mixtape is stored as a favorite before its tracks are queued, so it stays in My
            // music even when queuing then fails.
            database.getFavoritesDao().insert(LocalFavorite(item.id, item))
            // Every track becomes a Song with false as the third argument, whereas
            // addSelectedTrackToQueue passes whether the track has a local path.
            downloads.downloadMixtape(item.id, item.tracks.map { SongHelper.createSong(item, it, false) })
            // Posted after queuing, so the screen sees the status the downloads repository now
            // holds.
            downloads.mixtapeStatus(item.id)?.let { mixtapeStatus.postValue(it) }
        }
    }

    fun downloadSong(song: Song) {
        // The track is marked requested and shown as downloading at once, before the background
        // download call starts.
        requested.add(song.songId)
        trackStatus.value = 0
        launchIo { downloads.download(song) }
    }

    /** Queues the track picked in the sheet after what is playing. */
    fun addSelectedTrackToQueue() {
        val item = current ?: return
        // Looks the kept id up among the current mixtape's tracks; an unknown id adds nothing to
        // the queue and shows no message.
        item.tracks.firstOrNull { it.id == selectedTrackId }?.let {
            queue.value = SongHelper.createSong(item, it, !it.localPath.isNullOrEmpty())
            messages.value = getApplication<Application>().getString(R.string.add_to_queue) + ": " + it.title
        }
    }

    /** The sheet's track is to go to a playlist: the user's playlists are loaded to choose from. */
    @Suppress("UNUSED_PARAMETER")
    fun playTrack(track: Track, position: Any?, playlistTrack: PlaylistTrack?) {
        // Picking the track here also makes it the one addSelectedTrackToQueue would queue.
        selectedTrackId = track.id
        loadPlaylists()
    }

    fun loadPlaylists() = launchIo {
        // The saved-tracks playlist (LIBRARY_ID) is left out, so the choice lists only playlists
        // the user made.
        playlists.postValue(database.getPlaylistDao().getAll().map { it.playlist }.filter { it.id != LIBRARY_ID })
    }

    /** Stores the track in the playlist; playlist LIBRARY_ID (the user's saved tracks) is made on first use. */
    fun addTrackToPlaylist(track: Track, playlistId: Int) {
        val item = current ?: return
        launchIo {
            val dao = database.getPlaylistDao()
            // Finds the playlist by pId. A missing id other than LIBRARY_ID ends the work
            // silently, while a missing library playlist is built in memory here and announced
            // through createdPlaylist and libraryCreated.
            val stored = dao.getAll().firstOrNull { it.pId == playlistId } ?: if (playlistId == LIBRARY_ID) {
                createdPlaylist.postValue(getApplication<Application>().getString(R.string.my_library))
                libraryCreated.postValue(true)
                LocalPlaylist(LIBRARY_ID, false, newPlaylist(LIBRARY_ID, getApplication<Application>().getString(R.string.my_library)))
            } else return@launchIo
            val playlist = stored.playlist
            // A track already in the playlist is not stored again, but the message below is still
            // posted.
            if (playlist.tracks.none { it.id == track.id }) {
                // The position is one past the current count: a playlist with 3 tracks gives the
                // new track position 4.
                val added = PlaylistTrack(track.id, track.mediaUrl, playlist.tracks.size + 1, track.title, track.playtime,
                    item.artists, item.title, item.allowDownload, item.assets, item.id)
                // Inserts a copy with the track appended and updatedAt set to now; for a library
                // playlist just built above, this is its first store.
                dao.insert(stored.copy(playlist = playlist.copy(tracks = playlist.tracks + added, updatedAt = now())))
            }
            // Saves to the library get no toast, only the created-playlist notice when the library
            // was just built.
            if (playlistId != LIBRARY_ID) messages.postValue(getApplication<Application>().getString(R.string.add_to_playlist) + ": " + playlist.title)
        }
    }

    /**
     * The same empty shape that LibraryViewModel.createPlaylist builds: no tracks, blank cover
     * assets, zeroed counters, and the signed-in username, or an empty string when there is no
     * user.
     */
    private fun newPlaylist(id: Int, title: String) = Playlist(id, title, emptyList(), now(), now(),
        PlaylistAssets("", "", "", ""), 0, 0, 0, false, false, repository.user()?.username.orEmpty())

    /**
     * Unix time in whole seconds, used for both the created and the updated time.
     */
    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        /** The playlist of the tracks the user saved one by one. */
        const val LIBRARY_ID = 0
    }
}
