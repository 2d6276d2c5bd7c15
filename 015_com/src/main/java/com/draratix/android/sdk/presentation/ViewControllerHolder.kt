package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.analytics.AdProgressTracker

/**
 * A screen that holds the view controller of the ad it shows.
 */
interface ViewControllerHolder {
    val controller: Controller?

    /**
     * The view controller's part that screens opened over it report the ad's progress to.
     */
    interface Controller {
        val progressTracker: AdProgressTracker?
    }
}
