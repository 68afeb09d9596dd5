package repository

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import com.telnevia.mobile.data.database.TelneViaDatabase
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
        val succeeded = manager.query(DownloadManager.Query().setFilterById(downloadId)).use {
            it.moveToFirst() &&
                it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }
        val downloads = database.getCacheDao()
        val download = downloads.get(downloadId)
        if (!succeeded || download == null) return
        downloads.markCompleted(downloadId)
        val statuses = database.getPlaylistDao()
        val status = statuses.get(download.mixtapeId) ?: return
        if (downloads.countCompleted(download.mixtapeId) >= status.trackListSize) {
            statuses.insert(status.copy(status = 1))
        }
    }
}
