/*
 * Does nothing for a placement: show and load calls are ignored, and bid-response loads and
 * availability checks always report false.
 */
package com.draratix.android.sdk.placement

internal class NoOpPlacementDelegate : PlacementImpl.PlacementDelegate {
    override fun showAd2(placementName: String) {}
    override fun loadAd2(placementName: String) {}
    /**
     * The false passes unchanged back through PlacementImpl.loadAdWithBidResponse to its caller.
     */
    override fun loadAdWithBidResponse2(placementName: String, bidResponseData: String): Boolean {
        return false
    }

    override fun isAdAvailable2(placementName: String): Boolean {
        return false
    }
}
