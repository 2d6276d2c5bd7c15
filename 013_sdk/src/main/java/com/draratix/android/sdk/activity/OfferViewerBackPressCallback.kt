package com.draratix.android.sdk.activity

import androidx.activity.OnBackPressedCallback

/**
 * The back pressed callback for the [DraraTixOfferViewerActivity], which forwards the
 * hardware back press to the controller's full screen connector.
 */
internal class OfferViewerBackPressCallback(private val activity: DraraTixOfferViewerActivity) {
  operator fun invoke(callback: OnBackPressedCallback) {
    // With no controller, the back press is ignored and the activity is not finished here.
    activity.controller?.fullScreenConnector.onBackPressed()
  }
}
