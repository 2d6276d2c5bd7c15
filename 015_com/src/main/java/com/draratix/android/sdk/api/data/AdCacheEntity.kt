/*
 * Holds the cached state of one VAST ad, keyed by its ad id, and moves it to and from JSON.
 * serialize and the companion's deserialize round-trip only the ad's own fields. toJSONString and
 * updateFromJson also write or read the matching asset cache entry found through cacheManager.
 * getParameters builds a separate report with decoded VAST details. These three methods cast
 * cacheManager to AssetCacheManager, so any other CacheManagerIf implementation throws
 * ClassCastException there.
 */
package com.draratix.android.sdk.api.data

import android.util.Base64
import androidx.annotation.Keep
import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.preload.Deserializable
import com.draratix.android.sdk.preload.Serializable
import internal.sdk.impl.core.cache.AssetCacheManager
import internal.sdk.impl.core.cache.CacheManagerIf
import internal.sdk.impl.core.utility.json.merge
import internal.sdk.impl.core.utility.json.readString
import internal.sdk.impl.core.vast.model.VastAd
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cached state of an ad, including its VAST data and failure counters.
 */
@Keep
internal class AdCacheEntity(
    var adId: String,
    val cacheManager: CacheManagerIf
) : ParameterCollectorIf, Serializable {

    /**
     * VAST tag URL.
     */
    var url: String? = null

    var lastParseDate: String? = null
    /**
     * Base64 text of the UTF-8 VAST document. Being non-null is what getParameters reports as
     * parsed.
     */
    var vastJSONData: String? = null
    var mediaAssetURL: String? = null

    /**
     * The number of failed VAST tag downloads.
     */
    var tagDownloadFailures: Int = 0

    /**
     * The number of failed VAST tag parses.
     */
    var tagParseFailures: Int = 0

    /**
     * Decodes vastJSONData from Base64, reads the bytes as UTF-8 and parses the result, giving
     * null when no data is stored. Nothing is cached, so each call parses again.
     */
    internal fun getHyprVastAd(): VastAd? = vastJSONData?.let {
        return VastAd.VastAdParser.parse(String(Base64.decode(it, Base64.DEFAULT), Charset.forName("UTF-8")))
    }

    /**
     * Generate a formatted JSON String from all of the metadata inside
     */
    suspend fun toJSONString() = JSONObject()
        .put(FIELD_URL, url)
        .put(FIELD_OFFER_IDENTIFIER, adId)
        .put(FIELD_LAST_PARSED_DATE, lastParseDate)
        .put(FIELD_TAG_PARSE_FAILURES, tagParseFailures)
        .put(FIELD_TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
        .put(FIELD_VAST_JSON_STRING, vastJSONData)
        .putOpt(FIELD_MEDIA_ASSET_URL, mediaAssetURL)
        .apply {
            // tack on this asset cache entity IF it is not null
            (cacheManager as AssetCacheManager).getAssetCacheEntity(adId)?.let {
                put(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES, it.assetCachingFailures)
                // The asset entry's URL replaces the mediaAssetURL written above, because a second
                // put on the same key overwrites it.
                put(FIELD_MEDIA_ASSET_URL, it.assetUrl)
            }
        }.toString()

    /**
     * Overwrites this entity in place from JSON and returns it for chaining. Identifier, url and
     * both counters are required: a missing one throws, and any fields set before it stay changed.
     */
    suspend fun updateFromJson(jsonString: String): AdCacheEntity {
        val adCacheEntityJson = JSONObject(jsonString)
        adId = adCacheEntityJson.getString(FIELD_OFFER_IDENTIFIER)
        url = adCacheEntityJson.getString(FIELD_URL)
        lastParseDate = adCacheEntityJson.readString(FIELD_LAST_PARSED_DATE)
        tagParseFailures = adCacheEntityJson.getInt(FIELD_TAG_PARSE_FAILURES)
        tagDownloadFailures = adCacheEntityJson.getInt(FIELD_TAG_DOWNLOAD_FAILURES)
        vastJSONData = adCacheEntityJson.readString(FIELD_VAST_JSON_STRING)
        mediaAssetURL = adCacheEntityJson.readString(FIELD_MEDIA_ASSET_URL)

        // update preloaded ad downloadFailures
        (cacheManager as AssetCacheManager).getAssetCacheEntity(adId)?.let {
            // adId was reassigned above, so the lookup uses the id from the JSON, and an absent
            // asset URL keeps the stored one.
            adCacheEntityJson.readString(FIELD_MEDIA_ASSET_URL)?.let { assetUrl ->
                it.assetUrl = assetUrl
            }
            // Unlike the tag counters, a missing asset failure count resets to 0 instead of
            // throwing.
            it.assetCachingFailures =
                adCacheEntityJson.optInt(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES, 0)
        }

        return this
    }

    /**
     * The parsed flag is true whenever VAST data is stored, even if decoding it would fail. The
     * video fields are milliseconds divided by 1000.
     */
    override suspend fun getParameters(): JSONObject =
        JSONObject()
            .put(PARAM_PRELOADED_AD_IDENTIFIER, adId)
            .put(PARAM_PRELOADED_AD_PARSED, vastJSONData != null)
            .putOpt(PARAM_PRELOADED_AD_LAST_PARSE_DATE, lastParseDate)
            .put(PARAM_PRELOADED_AD_TAG_PARSE_FAILURES, tagParseFailures)
            .put(PARAM_PRELOADED_AD_TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
            .put(PARAM_PRELOADED_AD_TAG_URL, url)
            .putOpt(
                PARAM_PRELOADED_AD_VIDEO_DURATION,
                getHyprVastAd()?.let { vastAd -> vastAd.videoConfig.durationMillis / 1000 }
            )
            .putOpt(
                PARAM_PRELOADED_AD_VIDEO_SKIP_SECONDS,
                getHyprVastAd()?.let { vastAd -> vastAd.videoConfig.skipOffsetMillis / 1000 }
            )
            .putOpt(PARAM_PRELOADED_AD_CLICK_THROUGH_URL, getHyprVastAd()?.clickThroughUrl())
            .apply {
                // Click trackings are added only when at least one exists, so an empty list leaves
                // the key out.
                getHyprVastAd()?.clickTrackings()?.takeIf { it.isNotEmpty() }?.let { trackings ->
                    put(PARAM_PRELOADED_AD_CLICK_TRACKINGS, JSONArray(trackings))
                }
                (cacheManager as AssetCacheManager).getAssetCacheEntity(adId)?.let {
                    // Merges the asset entry's own parameters into this object, and only when that
                    // entry exists.
                    merge(this, (cacheManager as AssetCacheManager).getAssetCacheEntity(adId)?.getParameters())
                }
            }

    /**
     * Writes the entity's own fields without the asset cache data that toJSONString adds.
     */
    override fun serialize(): JSONObject =
        JSONObject()
            .put(FIELD_URL, url)
            .put(FIELD_OFFER_IDENTIFIER, adId)
            .put(FIELD_LAST_PARSED_DATE, lastParseDate)
            .put(FIELD_TAG_PARSE_FAILURES, tagParseFailures)
            .put(FIELD_TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
            .put(FIELD_VAST_JSON_STRING, vastJSONData)
            .putOpt(FIELD_MEDIA_ASSET_URL, mediaAssetURL)

    companion object : Deserializable<AdCacheEntity> {

        // A malformed JSON string throws from the parse above the try. Only missing or mistyped
        // fields reach the catch, which returns a placeholder whose adId is that error text and
        // whose other fields keep their defaults.
        override fun deserialize(jsonString: String, cacheManager: CacheManagerIf): AdCacheEntity {
            val adCacheEntityJson = JSONObject(jsonString)

            return try {
                AdCacheEntity(adCacheEntityJson.getString(FIELD_OFFER_IDENTIFIER), cacheManager).apply {
                    url = adCacheEntityJson.getString(FIELD_URL)
                    lastParseDate = adCacheEntityJson.readString(FIELD_LAST_PARSED_DATE)
                    tagParseFailures = adCacheEntityJson.getInt(FIELD_TAG_PARSE_FAILURES)
                    tagDownloadFailures = adCacheEntityJson.getInt(FIELD_TAG_DOWNLOAD_FAILURES)
                    vastJSONData = adCacheEntityJson.readString(FIELD_VAST_JSON_STRING)
                    mediaAssetURL = adCacheEntityJson.readString(FIELD_MEDIA_ASSET_URL)
                }
            } catch (e: Exception) {
                AdCacheEntity("JSON deserialization error", cacheManager)
            }
        }

        // These keys are the stored format shared by serialize, toJSONString, updateFromJson and
        // deserialize. Changing one stops existing entries from reading back under the old key.
        const val FIELD_URL = "url"
        const val FIELD_OFFER_IDENTIFIER = "identifier"
        const val FIELD_LAST_PARSED_DATE = "last_parse_date"
        const val FIELD_TAG_PARSE_FAILURES = "tag_parse_failures"
        const val FIELD_TAG_DOWNLOAD_FAILURES = "tag_download_failures"
        const val FIELD_VAST_JSON_STRING = "vastJSONString"
        const val FIELD_MEDIA_ASSET_URL = "mediaAssetURL"
        const val FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES = "media_download_failures"

        // Reporting keys for getParameters. Several reuse the FIELD strings, while the parsed,
        // dynamic video and VAST click keys appear only here.
        const val PARAM_PRELOADED_AD_IDENTIFIER = "identifier"
        const val PARAM_PRELOADED_AD_PARSED = "parsed"
        const val PARAM_PRELOADED_AD_LAST_PARSE_DATE = "last_parse_date"
        const val PARAM_PRELOADED_AD_TAG_PARSE_FAILURES = "tag_parse_failures"
        const val PARAM_PRELOADED_AD_TAG_DOWNLOAD_FAILURES = "tag_download_failures"
        const val PARAM_PRELOADED_AD_TAG_URL = "url"
        const val PARAM_PRELOADED_AD_VIDEO_DURATION = "dynamic_duration"
        const val PARAM_PRELOADED_AD_VIDEO_SKIP_SECONDS = "dynamic_skip_seconds"
        const val PARAM_PRELOADED_AD_CLICK_THROUGH_URL = "vast_click_through"
        const val PARAM_PRELOADED_AD_CLICK_TRACKINGS = "vast_click_tracking"
    }
}
