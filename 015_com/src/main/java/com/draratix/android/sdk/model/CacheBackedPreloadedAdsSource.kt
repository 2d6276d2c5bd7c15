/*
 * Serves preloaded ads from the given PreloadManager by handing both the full dump and the
 * single-placement lookup to the shared Helpers extensions, so both produce the same preloaded_ads
 * shape.
 */
package com.draratix.android.sdk.model

import com.draratix.android.sdk.preload.PreloadManager
import org.json.JSONObject

class CacheBackedPreloadedAdsSource(override val cacheController: PreloadManager) : PreloadedAdsSource {

    override suspend fun toJson(): JSONObject = with(PreloadedAdsSource.Helpers) {
        getAllAdsJson()
    }

    override suspend fun getPreloadedAds(placementName: String): JSONObject = with(PreloadedAdsSource.Helpers) {
        getPlacementAdsJson(placementName)
    }
}
