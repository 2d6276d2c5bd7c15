/*
 * Closes a presentation by calling onAdClosed with false, where AdClosedJob passes true. It then
 * clears all three presenters held in ActivityHolder.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.activity.ActivityHolder

internal class ClosePresentationJob(private val presenter: DefaultPresentationController, private val adId: String) {
    fun run() {
        val placement = presenter.controller.getPlacement(adId)
        placement.showListener?.onAdClosed(placement, false)

        // Clear the presenters held for the ad activities
        ActivityHolder.presentation = null
        ActivityHolder.requiredInfoPresenter = null
        ActivityHolder.noOffersPresenter = null
    }
}
