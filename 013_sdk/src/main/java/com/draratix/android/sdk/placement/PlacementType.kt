/*
 * Ad formats a placement can have; INVALID marks unknown placements.
 */
package com.draratix.android.sdk.placement

import androidx.annotation.Keep

@Keep
enum class PlacementType {
    REWARDED, INTERSTITIAL, BANNER, INVALID;

    companion object
}
