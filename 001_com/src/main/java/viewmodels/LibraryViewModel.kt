/*
 * Backs My music from local storage: playlists and kept mixtapes come from the database, the
 * saved-tracks list from the library playlist with id LIBRARY_ID, and the saved song count from
 * files on disk. loadLibrary is the single reload, and refresh, loadOffline, migrateDownloads and
 * createPlaylist all end in it. The sort order lives in memory and is applied both when favorites
 * load and on demand through applySortOrder, which sets its value directly and so belongs on the
 * main thread.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telnevia.mobile.data.model.LocalFavorite
import com.telnevia.mobile.data.model.LocalPlaylist
import com.telnevia.mobile.data.model.Playlist
import com.telnevia.mobile.data.model.PlaylistAssets
import com.telnevia.mobile.data.model.Track
import data.Repository
import kotlinx.coroutines.cancelChildren
import util.SongHelper
import viewmodel.PlaylistViewModel
import viewmodel.migrateOldLibrary
import java.io.File

/** My music: the user's playlists and kept mixtapes from the database, sorted as the user chooses. */
class LibraryViewModel(application: Application) : AppViewModel(application) {
    /** Whether the saved tracks were counted, and how many there are. */
    data class DownloadState(val isLoaded: Boolean, val count: Int)

    private val downloads = MutableLiveData<List<Track>>()
    private val playlists = MutableLiveData<List<Playlist>>()
    private val favorites = MutableLiveData<List<LocalFavorite>>()
    private val profileUrl = MutableLiveData<String>()
    private var savedTracks: List<Track> = emptyList()
    /**
     * Replaced by loadLibrary once it counts files; before the first load isLoaded is false and
     * count 0. downloadState returns it directly, not through LiveData.
     */
    private var downloadState = DownloadState(false, 0)
    /**
     * 0 keeps the order the DAO returned; setSortOrder lists the other values.
     */
    private var sortOrder = 0

    fun getDownloads(): LiveData<List<Track>> = downloads
    fun getPlaylists(): LiveData<List<Playlist>> = playlists
    fun getFavorites(): LiveData<List<LocalFavorite>> = favorites
    fun getProfileUrl(): LiveData<String> = profileUrl
    fun getSession(): Repository = repository
    fun downloadState() = downloadState
    fun getSortOrder() = sortOrder

    /** Keeps the saved tracks the screen shows (it does not hand them out again). */
    fun setDownloads(tracks: List<Track>) {
        savedTracks = tracks
    }

    /** 0 recently added, 1 newest, 2 oldest, 3 streams, 4 downloads. */
    fun setSortOrder(order: Int) {
        sortOrder = order
    }

    fun applySortOrder() {
        // Sorts what is already shown without reading the database; with nothing loaded yet the
        // value becomes an empty list.
        favorites.value = sorted(favorites.value.orEmpty())
    }

    /**
     * Any order outside 1 to 4, 0 included, leaves the list as it is. Equal keys keep their
     * relative order, since Kotlin's sortedBy and sortedByDescending are stable.
     */
    private fun sorted(list: List<LocalFavorite>) = when (sortOrder) {
        1 -> list.sortedByDescending { it.favorite.releaseDate }
        2 -> list.sortedBy { it.favorite.releaseDate }
        3 -> list.sortedByDescending { it.favorite.listens }
        4 -> list.sortedByDescending { it.favorite.downloads }
        else -> list
    }

    /** Stops the loads still running (the screen is gone). */
    fun release() = viewModelScope.coroutineContext.cancelChildren()

    /** Brings the kept mixtapes up to date from the content server. */
    fun syncWithServer() = launchIo {
        val dao = database.getFavoritesDao()
        // Fetches each kept mixtape again by its fId and inserts it; one failed fetch stops the
        // rest, with the earlier ones already rewritten. The screen's lists are not reloaded.
        dao.getAll().forEach { dao.insert(LocalFavorite(it.fId, repository.mixtape(it.fId))) }
    }

    fun refresh() = loadLibrary()

    fun loadOffline() = loadLibrary()

    /**
     * The playlist DAO is read twice, once for all playlists and once for the library's tracks.
     */
    fun loadLibrary() = launchIo {
        playlists.postValue(database.getPlaylistDao().getAll().map { it.playlist })
        favorites.postValue(sorted(database.getFavoritesDao().getAll()))
        repository.user()?.let { profileUrl.postValue(it.userAssets) }
        // The library playlist's stored tracks become plain Tracks; without a library playlist the
        // list is empty.
        val saved = database.getPlaylistDao().getAll().firstOrNull { it.pId == PlaylistViewModel.LIBRARY_ID }
            ?.playlist?.tracks.orEmpty().map { Track(it.id, it.mediaUrl, it.position, it.title, it.playtime) }
        downloads.postValue(saved)
        // Counts files under the songs folder, subfolders included, so the count can differ from
        // the library playlist's size.
        downloadState = DownloadState(true, File(getApplication<Application>().getExternalFilesDir(null), SongHelper.SONGS)
            .walk().count { it.isFile })
    }

    fun migrateDownloads() = launchIo {
        // Copies into the same songs folder that loadLibrary counts, so the reload after it shows
        // the new total.
        migrateOldLibrary(File(getApplication<Application>().getExternalFilesDir(null), SongHelper.SONGS)) {
            database.getFavoritesDao().insert(LocalFavorite(it, repository.mixtape(it)))
        }
        loadLibrary()
    }

    fun createPlaylist(name: String) = launchIo {
        val dao = database.getPlaylistDao()
        // A new id is one above the highest stored pId: with playlists 0 and 3 it gets 4, and with
        // none it gets 1, which leaves LIBRARY_ID 0 free.
        val id = (dao.getAll().maxOfOrNull { it.pId } ?: 0) + 1
        val now = System.currentTimeMillis() / 1000
        dao.insert(LocalPlaylist(id, false, Playlist(id, name, emptyList(), now, now, PlaylistAssets("", "", "", ""),
            0, 0, 0, false, false, repository.user()?.username.orEmpty())))
        loadLibrary()
    }
}
