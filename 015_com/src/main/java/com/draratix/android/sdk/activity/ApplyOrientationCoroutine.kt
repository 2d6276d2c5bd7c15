/*
 * Turns a requested orientation string into an Android screen-orientation constant and hands it to
 * the controller's listener. "portrait" and "landscape" map straight to fixed constants. For any
 * other string, when auto-rotate is off, the code reads the display's current rotation and size
 * and locks to whatever orientation the screen shows now. "none" with auto-rotate on yields
 * sensor-driven rotation. Any other string with auto-rotate on sets nothing.
 */
package com.draratix.android.sdk.activity

import android.content.pm.ActivityInfo
import android.util.DisplayMetrics
import android.view.Surface
import com.draratix.android.sdk.utility.DraraTixLog

class ApplyOrientationCoroutine(
    orientation: String,
    controller: DraraTixBaseViewController,
    allowAutoRotate: Boolean) {
    private val orientation = orientation
    private val controller = controller
    private val allowAutoRotate = allowAutoRotate
    suspend operator fun invoke() {
        // The explicit strings are checked before allowAutoRotate, so "portrait" and "landscape"
        // win whatever the flag says.
        if (orientation == "portrait") {
            controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else if (orientation == "landscape") {
            controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else if (!allowAutoRotate) {

            val rotation: Int = controller.activity.windowManager.defaultDisplay.rotation
            val displayMetrics = DisplayMetrics()
            controller.activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val realWidth: Int = displayMetrics.widthPixels
            val realHeight: Int = displayMetrics.heightPixels

            // Lock to the orientation matching the current rotation and screen shape
            val forceOrientation: Int
            // This finds out whether the device's natural orientation is portrait. A 1080x1920
            // phone at ROTATION_0 has height greater than width, so it takes this branch and gets
            // PORTRAIT. At ROTATION_90 it reports 1920x1080, so it also takes this branch and gets
            // LANDSCAPE.
            if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && realHeight > realWidth
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && realWidth > realHeight) {
                when (rotation) {
                    Surface.ROTATION_0 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> {
                        forceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        DraraTixLog.e("Unknown screen orientation. Defaulting to portrait.")
                    }
                }
            } else {
                // This branch covers natural-landscape screens, such as a tablet reporting
                // 1920x1200 at ROTATION_0. Here every rotation maps one quarter-turn over from the
                // first branch.
                when (rotation) {
                    Surface.ROTATION_0 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_90 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_180 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    Surface.ROTATION_270 -> forceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> {
                        forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        DraraTixLog.e("Unknown screen orientation. Defaulting to landscape.")
                    }
                }
            }
            controller.listener.setOrientation(forceOrientation)
        } else if (orientation == "none") {
            controller.listener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
        }
    }
}
