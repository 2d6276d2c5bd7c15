/*
 * Answers every placement with no ad; PlacementController gives it to the INVALID placements it
 * creates for unknown names.
 */
package com.draratix.android.sdk.placement

/**
 * An ad controller that fails immediately.
 */
internal class NoOpPlacementAdController : PlacementAdController {
    override fun clearAd(placementName: String) {}

    override suspend fun fetchAd(placementName: String): Boolean = false

    override suspend fun loadAdWithUrl(placementName: String, placementUrl: String): Boolean =
        false

    override fun hasAd(placementName: String): Boolean = false
}
