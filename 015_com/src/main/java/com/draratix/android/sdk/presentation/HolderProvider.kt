package com.draratix.android.sdk.presentation

/**
 * Holds the screen that shows the current ad, so that a screen opened over it (the video player)
 * can reach that ad's view controller; null while no ad is shown.
 */
object HolderProvider {
    @JvmStatic
    var holder: Any? = null
}
