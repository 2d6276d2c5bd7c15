/*
 * Asks the controller's presentation controller to show a fullscreen ad, identified only by the
 * placement's name.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.placement.PlacementImpl

internal class ShowFullscreenAdAction(
    private val controller: DraraTixController,
    private val placement: PlacementImpl
) {
    suspend operator fun invoke() {
        controller.presentationController.showFullscreenAd(placement.name)
    }
}
