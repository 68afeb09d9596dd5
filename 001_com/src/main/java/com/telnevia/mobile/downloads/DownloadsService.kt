package com.telnevia.mobile.downloads

import android.content.Intent

import androidx.core.app.f_2

import di.AdAnalytics
import di.DaggerAppComponent

import javax.inject.Inject

import k5.D_2
import k5.W_2
import k5.d_2
import k5.o_2
import k5.x_2

import repository.DownloadsRepository

import Y.a_2

/**
 * Handles completed downloads reported by [DownloadsReceiver].
 */
class DownloadsService : f_2() {

    /**
     * Set in onCreate from the app component, so it is unavailable before onCreate.
     */
    @Inject
    lateinit var dependencies: DownloadsRepository

    private val job: o_2 = W_2.a()
    private val scope: x_2 = a_2.a(D_2.a() + job)

    override fun onCreate() {
        super.onCreate()
        (AdAnalytics.appComponent as DaggerAppComponent).inject(this)
    }

    override fun onHandleWork(intent: Intent) {
        // Intents without extras do nothing. Only the -1 sentinel from DownloadsReceiver is
        // filtered out.
        intent.extras?.getLong("download_id")?.let { downloadId ->
            if (downloadId != -1L) {
                d_2.a(scope, null, 0, DownloadJob(this, downloadId, null), 3, null)
            }
        }
    }

}
