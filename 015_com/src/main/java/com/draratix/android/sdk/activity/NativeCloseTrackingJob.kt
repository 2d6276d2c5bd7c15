/*
 * Reports a native close button press as an analytics event through the controller.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AnalyticsEvent

class NativeCloseTrackingJob(private val controller: DraraTixBaseViewController) {
    suspend fun execute() {
        controller.trackAnalyticsEvent(AnalyticsEvent.NATIVE_CLOSE_BUTTON)
    }
}
