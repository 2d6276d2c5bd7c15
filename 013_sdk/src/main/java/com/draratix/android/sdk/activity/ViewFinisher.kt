package com.draratix.android.sdk.activity

/**
 * Finish the traffic view.
 * Notifies the full screen connector, ends the open measurement session and finishes the activity.
 */

internal class ViewFinisher(private val controller: DraraTixBaseViewController) {
    fun run() {
        // The connector is told about the close before the OM session ends and the activity
        // finishes.
        controller.fullScreenConnector.onClose()
        controller.shouldNotifyOnStop = true

        with(controller.omTracker) {
            // Null-safe chain: a missing tracker or session skips the OM cleanup, and the
            // references are cleared afterwards.
            this?.omAdSession?.adSession?.finish()
            this?.omAdSession?.adSession = null
            this?.omAdSession = null
        }

        controller.activity.finish()
    }
}
