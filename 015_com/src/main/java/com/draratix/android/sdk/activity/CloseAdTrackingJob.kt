/*
 * Reports the close-ad analytics event through the controller's own tracking helper.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AnalyticsEvent

class CloseAdTrackingJob(private val controller: DraraTixBaseViewController) {
    suspend fun execute() {
        controller.trackAnalyticsEvent(AnalyticsEvent.CLOSE_AD)
    }
}
