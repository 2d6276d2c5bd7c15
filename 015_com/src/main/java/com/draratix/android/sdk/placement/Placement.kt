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
     * Load an ad to the placement; the listener is told whether one was found.
     */
    fun loadAd(listener: DraraTixLoadAdListener)

    /**
     * Load an ad to the placement with a bid response.
     *
     * @param bidResponse bid response to load the ad with
     */
    fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener)

    /**
     * Suspends until an ad is loaded to the placement, or none could be.
     */
    suspend fun loadAd(): DraraTixLoadAdResult

    /**
     * Suspends until an ad is loaded to the placement with a bid response, or none could be.
     */
    suspend fun loadAd(bidResponse: String): DraraTixLoadAdResult

    /**
     * Check if the ad is available.
     *
     * @return boolean value indicates status of availability
     */
    fun isAdAvailable(): Boolean

    /**
     * Show an ad corresponding to the placement.
     */
    fun showAd(listener: DraraTixShowListener)

    /**
     * Set a listener told when the loaded ad expires.
     */
    fun setPlacementExpiryListener(listener: DraraTixPlacementExpiryListener?)
}
