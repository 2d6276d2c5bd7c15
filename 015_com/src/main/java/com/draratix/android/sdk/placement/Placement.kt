package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * For internal use only.
 *
 * Interface for the Placement.
 */
@Keep
interface Placement {
    /**
     * A string type placement's identifier.
     */
    val name: String?

    /**
     * The placement's type.
     */
    var type: PlacementType

    /**
     * Load an ad to the placement.
     */
    fun loadAd()

    /**
     * Check if the ad is available.
     *
     * @return boolean value indicates status of availability
     */
    fun isAdAvailable(): Boolean

    /**
     * Show an ad corresponding to the placement.
     */
    fun showAd()

    /**
     * Load ad with bid response.
     *
     * @param bidResponse bid response to load the ad with
     * @return boolean value indicates whether the bidResponse was accepted or not
     */
    fun loadAdWithBidResponse(bidResponse: String): Boolean

    /**
     * Set a listener for events from this placement.
     *
     * @param listener [PlacementListener]
     */
    fun setPlacementListener(listener: PlacementListener?): Placement
}
