/*
 * Defines a parameter source that reads preloaded ads from a PreloadManager and writes them into a
 * JSON array under "preloaded_ads". Implementers supply the cache controller and call the Helpers
 * extensions inside with(Helpers). Each public helper gathers ad JSON from getAllPreloadedAds and
 * adds the key only when at least one ad was found.
 */
package com.draratix.android.sdk.model

import com.draratix.android.sdk.preload.PreloadManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Interface that describes a method of gathering all preloaded ads into a JSONObject, and another method for one ad
 */
interface PreloadedAdsSource: BaseParameters {
    val cacheController: PreloadManager
    suspend fun getPreloadedAds(placementName: String): JSONObject

    object Helpers {
        private suspend fun PreloadedAdsSource.collectAllAds() = JSONArray().also { ads ->
            for (ad in cacheController.getAllPreloadedAds().values) {
                ads.put(ad.toJson())
            }
        }

        private suspend fun PreloadedAdsSource.collectPlacementAds(placementName: String) = JSONArray().also { ads ->
            cacheController.getAllPreloadedAds()[placementName]?.toJson()?.let {
                ads.put(it)
            }
        }

        /**
         * An empty cache yields an empty JSONObject, so the key is absent rather than holding an
         * empty array.
         */
        suspend fun PreloadedAdsSource.getAllAdsJson() = JSONObject().also { json ->
            collectAllAds().takeIf { it.length() != 0 }?.let { json.put("preloaded_ads", it) }
        }

        suspend fun PreloadedAdsSource.getPlacementAdsJson(placementName: String) = JSONObject().also { json ->
            collectPlacementAds(placementName).takeIf { it.length() != 0 }?.let { json.put("preloaded_ads", it) }
        }
    }
}
