/*
 * Sends the video's duration and position to the tracking delegate every half second until its
 * coroutine is cancelled.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.delay

class PlaybackPollJob(private val controller: DraraTixVastViewController) {
    suspend fun execute() {
        while (true) {
            controller.trackingDelegate.trackProgress(controller.videoView.duration.toLong(),
                    controller.videoView.currentPosition.toLong())
            delay(500L)
        }
    }
}
