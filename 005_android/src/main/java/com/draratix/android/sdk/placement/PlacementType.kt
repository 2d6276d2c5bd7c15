package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * Represents the type for a given PlacementImpl
 */
@Keep
enum class PlacementType {
    REWARDED,
    INTERSTITIAL,
    BANNER,
    /**
     * Given to names that were never configured; loading and showing on it fail at once.
     */
    INVALID;

    companion object
}
