package com.draratix.android.sdk.activity

/**
 * Attach the current activity to the image capturer.
 */

class ActivityAttachAction(private val controller: DraraTixBaseViewController) {
    fun run() {
        // Passes the controller's current activity, so this must run while that activity is the
        // one to capture.
        controller.imageCapturer.attachActivity(controller.activity)
    }
}
