/*
 * Reports the controller's activity to its activity listener as ready.
 */
package com.draratix.android.sdk.activity

internal class OfferViewerLaunchAction(private val controller: DraraTixBaseViewController) {

    suspend fun execute() {
        controller.activityListener.onActivityReady(controller.activity)
    }
}
