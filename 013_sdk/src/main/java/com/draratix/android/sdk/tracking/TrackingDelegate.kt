package com.draratix.android.sdk.tracking

/**
 * Receives the playback events of one ad's video, for the measurement and tracking that follow it.
 */
interface TrackingDelegate {
    suspend fun onImpression()
    suspend fun onStarted()
    suspend fun onFirstQuartile()
    suspend fun onMidpoint()
    suspend fun onThirdQuartile()
    suspend fun onComplete()
    suspend fun onClicked()
    suspend fun onVolumeChanged()
    suspend fun onLoaded()
    suspend fun onBufferStarted()
    suspend fun onBufferFinished()
    suspend fun onPaused()
    suspend fun onResumed()
    suspend fun onSkipped()
    suspend fun onDurationElapsed(duration: Long)
}
