package com.telnevia.mobile.downloads

import android.content.Intent

import androidx.core.app.JobIntentService

import di.AdAnalytics

import javax.inject.Inject

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

import repository.DownloadsRepository

/**
 * Handles completed downloads reported by [DownloadsReceiver].
 */
class DownloadsService : JobIntentService() {

    /**
     * Set in onCreate from the app component, so it is unavailable before onCreate.
     */
    @Inject
    lateinit var dependencies: DownloadsRepository

    private val job: CompletableJob = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()
        AdAnalytics.appComponent.inject(this)
    }

    override fun onHandleWork(intent: Intent) {
        // Intents without extras do nothing. Only the -1 sentinel from DownloadsReceiver is
        // filtered out.
        intent.extras?.getLong("download_id")?.let { downloadId ->
            if (downloadId != -1L) {
                // Runs the work to its end here: once this returns, the work counts as done and the
                // service may be destroyed.
                runBlocking(scope.coroutineContext) { dependencies.onDownloadCompleted(downloadId) }
            }
        }
    }

}
