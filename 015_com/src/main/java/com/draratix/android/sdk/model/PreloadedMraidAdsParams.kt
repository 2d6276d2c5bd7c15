/*
 * Reports each cached MRAID entry from the controller as its ad id, placement id and seconds left
 * before expiry, all under "preloaded_mraid_ads".
 */
package com.draratix.android.sdk.model

import com.draratix.android.sdk.preload.MraidController
import org.json.JSONArray
import org.json.JSONObject

/**
 * Prepares Preloaded Mraid Ads info
 */
class PreloadedMraidAdsParams(private val mraidController: MraidController) : BaseParameters {
    override suspend fun toJson(): JSONObject {
        return JSONObject().also { json ->
            JSONArray().also { cachedAds ->
                if (mraidController.preloadEntries.isNotEmpty()) {
                    mraidController.preloadEntries.forEach { (_, entry) ->
                        cachedAds.put(
                            JSONObject().apply {
                                // If the entry has no preloaded ad, the value is null, and
                                // org.json's put with null leaves ad_id out of the object.
                                put("ad_id", entry.preloadedAd?.ad?.id)
                                // The milliseconds left are divided by 1000 and truncated toward
                                // zero, so 5500 ms gives 5 and an expired entry gives zero or a
                                // negative number.
                                put("time_to_expiration", (entry.expirationTime - System.currentTimeMillis()).div(1000).toInt())
                                put("placement_id", entry.placementId)
                            }
                        )
                    }
                } else {
                    // This non-local return exits toJson with the empty object, so the
                    // preloaded_mraid_ads key is left out when nothing is cached.
                    return json
                }
            }.also {
                json.put("preloaded_mraid_ads", it)
            }
        }
    }
}
