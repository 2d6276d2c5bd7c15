package com.draratix.android.sdk.core

/**
 * What a screen's activity result reports back to the ad's view model (an image the user picked).
 */
interface ActivityEvents {
    fun imageCaptured(url: String?)
}
