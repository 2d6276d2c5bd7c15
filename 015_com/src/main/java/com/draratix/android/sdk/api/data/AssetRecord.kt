/*
 * Holds caching state for one media asset: its URL, length, download failure count, last cache
 * date, a completion flag and the ids of offers that preloaded it. toJson gives a reporting view
 * under snake_case keys. serialize gives the persistent form under different names and also
 * includes the URL and offer set.
 */
package com.draratix.android.sdk.api.data

import android.annotation.TargetApi
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.preload.Serializable
import org.json.JSONObject

class AssetRecord(var assetUrl: String) : BaseParameters, Serializable {
    var length: Long = 0

    var mediaDownloadFailures: Int = 0

    var lastCacheDate: String? = null

    var assetComplete = false

    /**
     * A set, so an offer id added twice is kept once.
     */
    var preloadedOffers: MutableSet<String> = HashSet(3)

    /**
     * length, the completion flag and the failure count are always written. The cache date is
     * omitted when it is null.
     */
    override suspend fun toJson(): JSONObject {
        return JSONObject().putOpt(Keys.LAST_CACHE_DATE_SNAKE, lastCacheDate)
            .put(Keys.ASSET_COMPLETE, assetComplete)
            .putOpt(Keys.ASSET_SIZE, length).putOpt(
                Keys.ASSET_CACHING_FAILURES,
                mediaDownloadFailures,
            )
    }

    /**
     * JSONObject.wrap, public from API 19, turns the offer set into a JSONArray.
     */
    @TargetApi(19)
    override fun serialize(): JSONObject {
        val json = JSONObject()

        json.put(Keys.LENGTH, length)
            .put(Keys.MEDIA_DOWNLOAD_FAILURES, mediaDownloadFailures)
            .put(Keys.LAST_CACHE_DATE, lastCacheDate)
            .put(Keys.CACHE_COMPLETE, assetComplete)
            .put(Keys.ASSET_URL, assetUrl)
            .put(Keys.PRELOADED_OFFERS, JSONObject.wrap(preloadedOffers))

        return json
    }

    private object Keys {
        const val LENGTH: String = "Length"
        const val MEDIA_DOWNLOAD_FAILURES: String = "media_download_failures"
        const val LAST_CACHE_DATE: String = "LastCacheDate"
        const val CACHE_COMPLETE: String = "CacheComplete"
        const val ASSET_URL: String = "mediaAssetURL"
        const val PRELOADED_OFFERS: String = "PreloadedOffers"
        const val ASSET_COMPLETE: String = "asset_complete"
        const val ASSET_SIZE: String = "asset_size"
        const val ASSET_CACHING_FAILURES: String = "asset_caching_failures"
        const val LAST_CACHE_DATE_SNAKE: String = "last_cache_date"
    }
}
