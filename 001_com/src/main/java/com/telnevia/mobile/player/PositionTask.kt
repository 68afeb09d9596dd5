/*
 * Runs on a java.util.Timer thread and only posts to the main looper, where it reads the service's
 * queue, window index and position and passes them to pauseStateManager.save.
 */
package com.telnevia.mobile.player

import android.os.Handler
import android.os.Looper
import java.util.TimerTask

/** Runs every few seconds while playing: saves the queue and position, so a restore resumes near here. */
class PositionTask(private val service: AudioService) : TimerTask() {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        // The player may be used on the main thread only.
        mainHandler.post {
            service.songsArray?.let {
                service.pauseStateManager.save(it.toList(), service.currentWindowIndex, service.position)
            }
        }
    }
}
