package com.draratix.android.sdk.analytics

/**
 * The progress states a screen reports for the ad shown: back in progress, or sent to the background.
 */
enum class AdProgressState {
    INPROGRESS,
    BACKGROUNDED
}
