/*
 * Every 200 ms until cancelled, updates the countdown text and the skip control's label,
 * clickability and visibility from the video's position; flags on the skip controller keep each
 * one-time transition from repeating.
 */
package com.draratix.android.sdk.activity

import android.view.View
import com.draratix.android.R
import kotlinx.coroutines.delay

class SkipCountdownUpdateJob(private val controller: DraraTixVastViewController) {

    suspend fun execute() {
        while(true) {
            val videoCountdownController = controller.videoController
            val countdownTime = controller.videoView.duration - controller.videoView.currentPosition
            if (countdownTime >= 0) {
                val formattedTime = videoCountdownController.timeFormat.format(countdownTime)
                videoCountdownController.countdownView.text = formattedTime
            }

            val skipController = controller.skipController
            // Runs only while a skip control exists and is attached to a view.
            if (skipController != null && skipController.parent != null) {
                val currentTime = controller.videoView.currentPosition
                val touchDurationMs = controller.videoView.duration - controller.videoView.currentPosition
                skipController.threadAssert.runningOnMainThread()
                skipController.currentTime = currentTime
                skipController.touchDurationMs = touchDurationMs
                val remainingTimeMs = skipController.skipOffsetMs - currentTime
                if (remainingTimeMs > 0) {
                    // round the remaining time up to whole seconds
                    val skipTimeSeconds = skipController.secondsFormat.format(((remainingTimeMs + 999) / 1000) * 1000)
                    skipController.skipLabel.text = skipController.context.getString(R.string.draratix_skip_in_time, skipTimeSeconds)
                } else {
                    skipController.skipLabel.text = skipController.context.getString(R.string.draratix_skip_ad)
                    skipController.isClickable = true
                    // Runs once, on the first tick at or past the offset; a zero offset skips the
                    // listener call.
                    if (!skipController.skipOffsetReached) {
                        skipController.skipOffsetReached = true
                        val listener = skipController.listener
                        if (skipController.skipOffsetMs != 0 && listener != null) {
                            listener.onSkipClicked()
                        }

                        // Recording visibility here exempts the control from the hide rule below.
                        if (skipController.visibility == View.VISIBLE) {
                            skipController.visibleWhenSkipOffsetReached = true
                        }
                    }
                }

                // From 0 to 2999 ms past the offset, every tick shows the control and calls
                // onVisible again.
                if (currentTime - skipController.skipOffsetMs >= 0 && currentTime - skipController.skipOffsetMs <= 2999) {
                    skipController.visibility = View.VISIBLE
                    skipController.listener!!.onVisible()
                }

                // Hides once, when over 3000 ms past the offset or 1 to 999 ms of video remain,
                // unless it was visible when the offset was reached.
                if ((currentTime - skipController.skipOffsetMs > 3000 || touchDurationMs in 1..999) && !skipController.alreadyHiddenAfterThreeSeconds && !skipController.visibleWhenSkipOffsetReached) {
                    skipController.visibility = View.GONE
                    skipController.listener!!.onHidden()
                    skipController.alreadyHiddenAfterThreeSeconds = true
                }
            }

            delay(200L)
        }
    }
}
