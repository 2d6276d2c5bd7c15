package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * For internal use only.
 *
 * Placement type definitions.
 *
 */
@Keep
enum class PlacementType {
    /**
     * Rewarded placement type.
     */
    REWARDED,

    /**
     * Interstitial placement type.
     */
    INTERSTITIAL,

    /**
     * Banner placement type.
     */
    BANNER,

    /**
     * Invalid placement type.
     */
    INVALID;

    companion object {
        /**
         * Retrieve the PlacementType from the `type`, ignoring case.
         *
         * @throws IllegalArgumentException if no placement type matches
         */
        fun typeFromValue(type: String): PlacementType {
            // Matching is case-insensitive on the enum name, so "rewarded", "Rewarded" and
            // "REWARDED" all give REWARDED; the first match in declaration order wins.
            values().forEach {
                if (it.name.equals(type, true)) {
                    return it
                }
            }
            // An unknown or empty type string ends here, so one bad entry aborts the whole
            // placement load.
            throw IllegalArgumentException("Invalid PlacementImpl Type.")
        }
    }
}
