package com.draratix.android.sdk.vast

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.tracking.TrackingDelegate
import java.util.Random

/**
 * A [TrackingDelegate] that reports elapsed playback time through the [EventController],
 * sampled at a rate described by [sampleRate], or [randomlySampledRate] if [sampleRate] is `-1`
 */
class ProgressTracker(
    private val eventController: EventController,
    private val sampleRate: Float,
    private val viewingToken: String,
    private val viewingId: String,
    private val threadAssert: ThreadAssert
) : TrackingDelegate {
    private val randomlySampledRate = 0.2f
    private val random = Random()

    /**
     * Only elapsed time is reported, so every lifecycle callback does nothing.
     */
    override suspend fun onImpression() = Unit
    override suspend fun onFirstQuartile() = Unit
    override suspend fun onMidpoint() = Unit
    override suspend fun onThirdQuartile() = Unit
    override suspend fun onComplete() = Unit
    override suspend fun onClose() = Unit
    override suspend fun onResume() = Unit
    override suspend fun onStop() = Unit
    override suspend fun onUnmute() = Unit
    override suspend fun onMute() = Unit
    override suspend fun onPause() = Unit
    override suspend fun onError() = Unit
    override suspend fun onStart() = Unit
    override suspend fun onSkip() = Unit

    override suspend fun reportElapsedTime(elapsed: Long) {
        // A zero or negative elapsed time is dropped here, before the main-thread assertion runs.
        if (elapsed <= 0L) {
            return
        }

        threadAssert.runningOnMainThread()

        // A sample rate of -1 means no rate was given, so the default rate applies
        val sampled = if (sampleRate != -1.0f) {
            // nextFloat() is in [0, 1), so a rate of 0 never sends and a rate of 1 or more always
            // sends.
            random.nextFloat() < sampleRate
        } else {
            // With the default rate of 0.2, about one report in five is sent.
            random.nextFloat() <= randomlySampledRate
        }

        if (sampled) {
            // The elapsed value is sent as its decimal string, so 1500 becomes "1500".
            eventController.sendProgressEvent(viewingToken, viewingId, elapsed.toString())
        }
    }

}
