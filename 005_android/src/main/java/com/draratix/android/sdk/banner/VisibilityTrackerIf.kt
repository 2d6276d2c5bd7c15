package com.draratix.android.sdk.banner

/**
 * What the banner view asks of its visibility tracker.
 */
internal interface VisibilityTrackerIf {
    /** Ends the tracking job, if one runs. */
    fun stopTracking()
}
