/*
 * Tracks an abort-related analytics event, then finishes the ad through the controller.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.utility.DraraTixLog

class AbortTrackingJob(
    private val abortReason: String?,
    private val controller: DraraTixBaseViewController
) {
    suspend fun execute() {
        DraraTixLog.d("abort($abortReason)")
        // Only the exact reason "presentDialog" counts as a dialog acknowledgement; null or any
        // other reason is tracked as an abort.
        if(abortReason == "presentDialog") {
            controller.adProgressTracking.trackEvent(AnalyticsEvent.PRESENT_DIALOG_OK)
        } else {
            controller.adProgressTracking.trackEvent(AnalyticsEvent.ABORT)
        }
        controller.finishAd()
    }
}
