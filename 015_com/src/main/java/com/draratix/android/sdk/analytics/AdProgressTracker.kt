package com.draratix.android.sdk.analytics

/**
 * Tracks an ad's progress: told when the ad goes to the background and when it is in progress again.
 */
interface AdProgressTracker {
    fun updateProgress(state: AdProgressState)
}
