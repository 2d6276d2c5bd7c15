package com.draratix.android.sdk.placement

/**
 * No-op [PlacementLoader].
 */
class NoOpPlacementDelegate : PlacementLoader {
    /**
     * Show an ad
     *
     * @param placementName name of a valid Placement
     */
    override fun showAd(placementName: String) = Unit

    /**
     * Load an ad
     *
     * @param placementName name of a valid Placement
     */
    override suspend fun loadAd(
        placementName: String
    ): Boolean {
        // Loading never succeeds here, so suspend callers always resume with false.
        return false
    }

    /**
     * Generic bid-request mechanism
     *
     * @param placementBidResponse the bid-response provided to the SDK
     * @param placementName the placement-name identifier for an ad-unit
     */
    override suspend fun loadAd(
        placementBidResponse: String,
        placementName: String
    ): Boolean {
        // The bid-response path also always fails, matching the name-only load.
        return false
    }

    /**
     * Check if ad is available
     *
     * @param placementName name of a valid Placement
     */
    override fun isAdAvailable(placementName: String) = false
}
