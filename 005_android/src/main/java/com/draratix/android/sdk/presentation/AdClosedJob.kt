package com.draratix.android.sdk.presentation

/**
 * Handles a finished ad: it reports the close and then detaches the listener.
 */
internal class AdClosedJob(private val presenter: DefaultPresentationController, private val adId: String) {
    fun run() {
        val placement = presenter.controller.getPlacement(adId)
        placement.showListener?.onAdClosed(placement, true)

        // The listener receives no further events once the ad is closed
        placement.showListener = null
    }
}
