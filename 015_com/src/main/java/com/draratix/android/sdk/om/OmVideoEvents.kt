/*
 * Forwards playback callbacks from a TrackingDelegate caller to an OMID MediaEvents object. Each
 * forwarding callback first logs its own name at debug level, then makes one MediaEvents call
 * inside a try. Exceptions that MediaEvents throws are logged as errors and not rethrown, so a
 * rejected event never reaches the caller. Close, mute, unmute, progress, expand and collapse are
 * accepted but send nothing.
 */
package com.draratix.android.sdk.om

import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.media.InteractionType
import com.iab.omid.library.jungroup.adsession.media.MediaEvents

/**
 * mediaEvents and volume are fixed at construction, and volume is used only by onStart.
 */
class OmVideoEvents(
    val mediaEvents: MediaEvents,
    val volume: Float
) : TrackingDelegate {
    override suspend fun onStart() {
        DraraTixLog.d("onStart")
        try {
            // Passes the stored volume and a constant 1.0f. This catch also covers
            // IllegalArgumentException, which MediaEvents can throw for the float arguments it
            // checks. The other progress events take no arguments and catch only
            // IllegalStateException.
            mediaEvents.start(volume, 1.0f)
        } catch (exc: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video start with error msg - ${exc.localizedMessage}")
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video start with error msg - ${exc.localizedMessage}")
        }
    }

    /**
     * firstQuartile, midpoint and thirdQuartile each send one event per call, with no check here
     * on order or duplicates. A call that MediaEvents rejects with IllegalStateException is logged
     * and dropped.
     */
    override suspend fun onFirstQuartile() {
        DraraTixLog.d("onFirstQuartile")
        try {
            mediaEvents.firstQuartile()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video firstQuartile with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onMidPoint() {
        DraraTixLog.d("onMidPoint")
        try {
            mediaEvents.midpoint()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video midpoint with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onThirdQuartile() {
        DraraTixLog.d("onThirdQuartile")
        try {
            mediaEvents.thirdQuartile()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video thirdQuartile with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onComplete() {
        DraraTixLog.d("onComplete")
        try {
            mediaEvents.complete()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video complete with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onPause() {
        DraraTixLog.d("onPause")
        try {
            mediaEvents.pause()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video pause with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onResume() {
        DraraTixLog.d("onResume")
        try {
            mediaEvents.resume()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video resume with error msg - ${exc.localizedMessage}")
        }
    }

    override suspend fun onSkip() {
        DraraTixLog.d("onSkip")
        try {
            mediaEvents.skipped()
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video skipped with error msg - ${exc.localizedMessage}")
        }
    }

    /**
     * Closing sends no media event and does not log.
     */
    override suspend fun onClose() {}

    /**
     * Every click is reported as InteractionType.CLICK. As with start, both IllegalStateException
     * and IllegalArgumentException are logged.
     */
    override suspend fun onClick() {
        DraraTixLog.d("onClick")
        try {
            mediaEvents.adUserInteraction(InteractionType.CLICK)
        } catch (exc: IllegalStateException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${exc.localizedMessage}")
        } catch (exc: IllegalArgumentException) {
            DraraTixLog.e("Error notifying video adUserInteraction with error msg - ${exc.localizedMessage}")
        }
    }

    /**
     * Mute and unmute send nothing, so mediaEvents receives no volume change after start.
     */
    override suspend fun onMute() {}

    override suspend fun onUnmute() {}

    /**
     * progress is ignored, so position within the ad reaches mediaEvents only through the quartile
     * and complete callbacks.
     */
    override suspend fun onProgress(progress: Long) {}

    override suspend fun onExpand() {}

    override suspend fun onCollapse() {}
}
