package com.draratix.android.sdk.om

import com.draratix.android.sdk.tracking.TrackingDelegate

/**
 * Video events of a session whose media events the JavaScript side reports: nothing is sent from
 * here.
 */
class NoOpVideoEvents : TrackingDelegate {
    override suspend fun onImpression() {}
    override suspend fun onStarted() {}
    override suspend fun onFirstQuartile() {}
    override suspend fun onMidpoint() {}
    override suspend fun onThirdQuartile() {}
    override suspend fun onComplete() {}
    override suspend fun onClicked() {}
    override suspend fun onVolumeChanged() {}
    override suspend fun onLoaded() {}
    override suspend fun onBufferStarted() {}
    override suspend fun onBufferFinished() {}
    override suspend fun onPaused() {}
    override suspend fun onResumed() {}
    override suspend fun onSkipped() {}
    override suspend fun onDurationElapsed(duration: Long) {}
}
