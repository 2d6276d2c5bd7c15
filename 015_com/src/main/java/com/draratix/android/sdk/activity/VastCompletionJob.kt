/*
 * Shuts down playback when a VAST video ends: stops audio focus monitoring and the video, sends
 * final progress and optionally the completion event, ends measurement and hides the controls. It
 * then either shows the thank-you page in the web view and starts a job for it, or reports an
 * error when there is no thank-you URL.
 */
package com.draratix.android.sdk.activity

import android.view.View
import android.widget.Toast
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.WebViewUtils
import kotlinx.coroutines.launch

class VastCompletionJob(
    private val controller: DraraTixVastViewController,
    private val sendFinalEvent: Boolean
) {
    suspend fun execute() {
        controller.monitorAudioFocus(false)

        controller.stopVideoPlayback()

        controller.openMeasurementController?.onVideoComplete()

        // Final progress is sent before trackComplete so the last position is recorded first.
        controller.trackingDelegate.trackProgress(
            controller.videoView.duration.toLong(),
            controller.videoView.currentPosition.toLong()
        )

        // A false sendFinalEvent skips only the completion event; the cleanup below still runs.
        if (sendFinalEvent) {
            controller.trackingDelegate.trackComplete()
        }

        controller.openMeasurementController?.endSession()
        controller.videoController.visibility = View.GONE
        controller.skipController?.visibility = View.GONE
        controller.learnMoreButton?.visibility = View.GONE

        controller.threadAssert.runningOnMainThread()

        var networkCallError = false

        val thankYouUrl = controller.thankYouUrl
        if (thankYouUrl != null) {
            controller.webView.visibility = View.VISIBLE
            WebViewUtils.WebContentLoader.loadUrl(
                    controller.webView,
                    thankYouUrl
            )
            // The thank-you job is stored in scopeJob, replacing any job held there; the error job
            // below is not stored.
            controller.scopeJob = controller.launch { ThankYouPageJob(controller).execute() }
        } else {
            networkCallError = true
        }
        if (networkCallError) {
            // No page to load: report the network error unless the activity is already finishing
            if (!controller.activity.isFinishing) {
                Toast.makeText(
                        controller.activity.applicationContext,
                        "There was a problem with the network call.",
                        Toast.LENGTH_LONG
                ).show()

                DraraTixLog.d("Error with call to catalog frame for vast")
                controller.launch { CatalogFrameErrorJob(controller).execute() }
            }
        }
        // Runs in both branches, so any open dialog is closed whether or not a thank-you page
        // loads.
        controller.alertDialog?.dismiss()
        if (controller.videoView.visibility == View.VISIBLE) {
            controller.videoView.visibility = View.GONE
        }
    }
}
