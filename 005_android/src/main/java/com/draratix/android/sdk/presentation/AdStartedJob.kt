/*
 * Tells the placement's show listener, if any, that the ad with this id started.
 */
package com.draratix.android.sdk.presentation

internal class AdStartedJob(private val presenter: DefaultPresentationController, private val adId: String) {
    fun run() {
        val placement = presenter.controller.getPlacement(adId)
        placement.showListener?.onAdStarted(placement)
    }
}
