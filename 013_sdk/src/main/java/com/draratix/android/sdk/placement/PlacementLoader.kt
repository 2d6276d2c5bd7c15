package com.draratix.android.sdk.placement

/**
 * Loads and shows the ads of the placements it is given to.
 */
interface PlacementLoader {
    suspend fun loadAd(placementName: String): Boolean

    suspend fun loadAd(placementBidResponse: String, placementName: String): Boolean

    fun isAdAvailable(placementName: String): Boolean

    fun showAd(placementName: String)
}
