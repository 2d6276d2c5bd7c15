package com.draratix.android.sdk.utility

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.DisplayMetrics
import android.view.Surface

/**
 * The orientation the activity's display is in now, as an ActivityInfo.SCREEN_ORIENTATION_*
 * value: the rotation alone does not tell it (a device's natural orientation can be landscape),
 * so the display's long side decides.
 */
@Suppress("DEPRECATION")
internal fun HtmlUtils.getDeviceOrientation(activity: Activity): Int {
    val rotation = activity.windowManager.defaultDisplay.rotation
    val metrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(metrics)
    val naturalPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
        metrics.heightPixels > metrics.widthPixels ||
        (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
        metrics.widthPixels > metrics.heightPixels
    return when (rotation) {
        Surface.ROTATION_0 -> if (naturalPortrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        Surface.ROTATION_90 -> if (naturalPortrait) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        Surface.ROTATION_180 -> if (naturalPortrait) ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        else -> if (naturalPortrait) ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
