/*
 * Turns each download-complete broadcast into queued work for DownloadsService, passing the
 * finished download's id along.
 */
package com.telnevia.mobile.downloads

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

/**
 * Receives download completion broadcasts from the Android Download Manager service.
 */
class DownloadsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
            val downloadIntent = Intent(context, DownloadsService::class.java)
            // A broadcast without an id yields -1, which DownloadsService skips.
            downloadIntent.putExtra("download_id", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L))
            if (context != null) {
                // JobIntentService needs one fixed job id per service class across every enqueue.
                // With a null context nothing is queued.
                JobIntentService.enqueueWork(
                    context,
                    DownloadsService::class.java,
                    115,
                    downloadIntent
                )
            }
        }
    }
}
