/*
 * Connects DownloadManager to the app database. download enqueues a song and records a download
 * row. downloadMixtape first writes a status row that expects the track count. onDownloadCompleted
 * takes a finished download id, marks its row complete, and sets the mixtape's status to 1 once
 * enough rows are complete. The status row must exist before completions arrive, or the mixtape is
 * never marked.
 */
package repository

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import com.telnevia.mobile.data.database.TelneViaDatabase
import com.telnevia.mobile.data.model.Download
import com.telnevia.mobile.data.model.DownloadStatus
import com.telnevia.mobile.player.Song
import util.SongHelper
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DownloadsRepository @Inject constructor(
    private val application: Application,
    private val database: TelneViaDatabase
) {
    /**
     * Records a download that DownloadManager finished: its track is saved once the download
     * succeeded, and its mixtape once as many of its tracks are saved as its status row expects.
     */
    fun onDownloadCompleted(downloadId: Long) {
        val manager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // use closes the cursor. An id that DownloadManager no longer knows gives no row, so the
        // download counts as failed.
        val succeeded = manager.query(DownloadManager.Query().setFilterById(downloadId)).use {
            it.moveToFirst() &&
                it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }
        val downloads = database.getDownloadDao()
        val download = downloads.get(downloadId)
        // A failed download, or an id this app never recorded, changes nothing.
        if (!succeeded || download == null) return
        downloads.markCompleted(downloadId)
        val statuses = database.getDownloadStatusDao()
        // A track downloaded without a status row stays a completed row only.
        val status = statuses.get(download.mixtapeId) ?: return
        // With trackListSize 3, the third completed track sets status 1. Because the test is >=, a
        // later completion simply writes status 1 again.
        if (downloads.countCompleted(download.mixtapeId) >= status.trackListSize) {
            // The copy keeps the row's other fields and changes only status.
            statuses.insert(status.copy(status = 1))
        }
    }

    /** Has DownloadManager fetch the song to its file (Songs/<mixtapeId>/<songId>.mp3), and records it. */
    fun download(song: Song): Long {
        val manager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The path matches SongHelper.getSongFile, so isDownloaded and localUri find the file
        // afterwards.
        val request = DownloadManager.Request(song.songRemoteUri)
            .setTitle(song.songName)
            .setDescription(song.songArtist)
            .setDestinationInExternalFilesDir(application, null, "${SongHelper.SONGS}/${song.mixtapeId}/${song.songId}.mp3")
        val downloadId = manager.enqueue(request)
        // The row is stored under the id that enqueue returned, the same key onDownloadCompleted
        // looks up.
        database.getDownloadDao().insert(Download(downloadId, song.mixtapeId, song.songId))
        return downloadId
    }

    /** Downloads every song of a mixtape; its status row counts them, so the mixtape is saved once all are. */
    fun downloadMixtape(mixtapeId: Int, songs: List<Song>) {
        // The status row is written before any enqueue, with status 0 for downloading, so even a
        // fast completion finds the row to count against.
        database.getDownloadStatusDao().insert(DownloadStatus(mixtapeId, 0, songs.size))
        // An empty list writes a row that expects 0 tracks and enqueues nothing.
        songs.forEach { download(it) }
    }

    fun mixtapeStatus(mixtapeId: Int): DownloadStatus? = database.getDownloadStatusDao().get(mixtapeId)

    /** Deletes a saved song's file. */
    fun delete(song: Song) {
        // Only the file is deleted; the download row and the mixtape's status row are untouched.
        SongHelper.getSongFile(application, song.mixtapeId, song.songId).delete()
    }
}
