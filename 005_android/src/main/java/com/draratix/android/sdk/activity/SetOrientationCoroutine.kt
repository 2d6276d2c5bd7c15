/*
 * Turns an orientation string plus a flag into one orientation lock on the activity holder;
 * branches are tried in order and the first match wins.
 */
package com.draratix.android.sdk.activity

import android.content.pm.ActivityInfo

import com.draratix.android.sdk.utility.DeviceOrientation

/**
 * Set this activity's orientation given an orientation string and a [useDeviceOrientation] flag.
 *
 * @return a coroutine that sets the presentation orientation
 */
internal val DraraTixBaseViewController.setOrientation: suspend (
    orientationString: String,
    useDeviceOrientation: Boolean
) -> Unit
    get() = { orientationString, useDeviceOrientation ->
        when {
            orientationString == "portrait" -> {
                activityHolder.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
            orientationString == "landscape" -> {
                activityHolder.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            }
            // Any other string with the flag false locks to the device's current orientation, so
            // ("none", false) never reaches the sensor branch below.
            !useDeviceOrientation -> {
                activityHolder.lockOrientation(
                    DeviceOrientation.getOrientation(activity)
                )
            }
            // With the flag true, unknown strings change nothing.
            orientationString == "none" -> {
                activityHolder.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
            else -> Unit
        }
    }
