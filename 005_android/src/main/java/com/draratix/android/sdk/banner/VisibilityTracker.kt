package com.draratix.android.sdk.banner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds the banner's visibility tracking job (started and stopped by the script through
 * [BannerNativeInterfaceImpl]); the job runs in the banner view's scope.
 */
internal class VisibilityTracker(view: DraraTixBannerView) : VisibilityTrackerIf, CoroutineScope by view {

    var trackingJob: Job? = null

    override fun stopTracking() {
        trackingJob?.cancel()
        trackingJob = null
    }
}
