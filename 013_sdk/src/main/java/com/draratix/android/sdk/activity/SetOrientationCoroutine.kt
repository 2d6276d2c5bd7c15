/*
 * Sets the requested screen orientation on the controller's listener, cast to Activity, from an
 * orientation string and an allowAuto flag.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import com.draratix.android.sdk.utility.HtmlUtils
import com.draratix.android.sdk.utility.getDeviceOrientation

internal class SetOrientationCoroutine(
    private val orientation: String,
    private val controller: DraraTixBaseViewController,
    private val allowAuto: Boolean,
) {
    suspend fun run() {
        when {
            orientation == "portrait" -> (controller.draraTixBaseViewControllerListener as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            orientation == "landscape" -> (controller.draraTixBaseViewControllerListener as Activity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            // Branches are checked in order, so with allowAuto false any value other than portrait
            // or landscape, including none, locks the current device orientation.
            allowAuto.not() -> {
                val rotation = HtmlUtils.getDeviceOrientation(controller.activity)
                (controller.draraTixBaseViewControllerListener as Activity).requestedOrientation = rotation
            }
            // Reached only when allowAuto is true, and other strings leave the orientation
            // unchanged.
            orientation == "none" -> (controller.draraTixBaseViewControllerListener as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }
}
