/*
 * Tracks one ad tag's state: its URL, counts of parse and download failures, last parse date and a
 * VAST payload stored as Base64-encoded JSON. parseVastAd decodes that payload on demand. toJson
 * builds a reporting object with values taken from the decoded VAST and merges in asset info from
 * the PreloadManager. toJsonString and serialize write the stored fields for persistence, and only
 * toJsonString also looks up the manager's asset record for this adId.
 */
package com.draratix.android.sdk.api.data

import android.util.Base64
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.model.merge
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.preload.PreloadManager
import com.draratix.android.sdk.preload.Serializable
import com.draratix.android.sdk.utility.DraraTixLog
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

class AdRecord(
    var adId: String,
    private val cacheManager: PreloadManager,
) : BaseParameters,
    Serializable {
    var url: String? = null

    var lastParseDate: String? = null

    var tagParseFailures: Int = 0

    var tagDownloadFailures: Int = 0

    var vastJsonString: String? = null

    var mediaAssetUrl: String? = null

    /**
     * Returns null when there is no payload, when the Base64 is invalid, or when JSON or VAST
     * parsing throws. Nothing is cached, so each call decodes again.
     */
    fun parseVastAd(): VastAd? {
        val base64String = vastJsonString ?: return null
        // vastJsonString holds Base64 of UTF-8 JSON; Base64.decode throws IllegalArgumentException
        // on bad input, which yields null.
        val decodedBytes = try {
            Base64.decode(base64String, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Exception decoding vast ad $e")
            return null
        }
        val utf8Json = String(decodedBytes, Charset.forName("UTF-8"))

        return try {
            val adObject = JSONObject(utf8Json)
            VastAd.parse(adObject)
        } catch (e: Exception) {
            DraraTixLog.e("Exception parsing JSON vast ad $e")
            null
        }
    }

    /**
     * Writes the same fields as serialize. When the manager holds an asset record for adId, that
     * record's assetUrl replaces mediaAssetURL and media_download_failures is added. A null url,
     * date or payload is left out, because org.json's put with null removes the key.
     */
    fun toJsonString(): String {
        return JSONObject().put(Keys.URL, url)
            .put(Keys.IDENTIFIER, adId)
            .put(Keys.LAST_PARSE_DATE, lastParseDate)
            .put(Keys.TAG_PARSE_FAILURES, tagParseFailures)
            .put(Keys.TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
            .put(Keys.VAST_STRING, vastJsonString)
            .putOpt(Keys.ASSET_URL, mediaAssetUrl).also {
                cacheManager.getPreloadedAdInfo(adId)?.let { assetRecord ->
                    it.put(Keys.MEDIA_DOWNLOAD_FAILURES, assetRecord.mediaDownloadFailures)
                    it.put(Keys.ASSET_URL, assetRecord.assetUrl)
                }
            }.toString()
    }

    /**
     * "parsed" is true whenever a payload string exists, even if it later fails to decode. The
     * VAST values are divided by 1000, so a duration of 15000 gives 15. Each parseVastAd call here
     * decodes the payload again.
     */
    override suspend fun toJson(): JSONObject {
        val json =
            JSONObject().put(Keys.IDENTIFIER, adId)
                .put(Keys.PARSED, vastJsonString != null)
                .putOpt(Keys.LAST_PARSE_DATE, lastParseDate)
                .put(Keys.TAG_PARSE_FAILURES, tagParseFailures)
                .put(Keys.TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
                .put(Keys.URL, url)
                .putOpt(Keys.VAST_DURATION, parseVastAd()?.linear?.duration?.div(1000))
                .putOpt(Keys.VAST_SKIP_OFFSET, parseVastAd()?.linear?.skipOffset?.div(1000))
                .putOpt(Keys.VAST_CLICK_THROUGH_URL, parseVastAd()?.clickThroughUrl)

        // The click-tracking list is written only when it is non-empty.
        parseVastAd()?.clickTrackingUrls?.let {
            if (it.isNotEmpty()) {
                json.put(Keys.VAST_CLICK_TRACKING_URLS, JSONArray(it))
            }
        }

        // The asset record's JSON is merged in only when the manager has a record for this adId.
        if (cacheManager.getPreloadedAdInfo(adId) != null) {
            json.merge(cacheManager.getPreloadedAdInfo(adId)?.toJson())
        }

        return json
    }

    /**
     * Persistent form with the stored fields only. Unlike toJsonString, it never consults the
     * manager.
     */
    override fun serialize() =
        JSONObject().put(Keys.URL, url)
            .put(Keys.IDENTIFIER, adId)
            .put(Keys.LAST_PARSE_DATE, lastParseDate)
            .put(Keys.TAG_PARSE_FAILURES, tagParseFailures)
            .put(Keys.TAG_DOWNLOAD_FAILURES, tagDownloadFailures)
            .put(Keys.VAST_STRING, vastJsonString)
            .putOpt(Keys.ASSET_URL, mediaAssetUrl)

    private object Keys {
        const val URL = "url"
        const val IDENTIFIER = "identifier"
        const val PARSED = "parsed"
        const val LAST_PARSE_DATE = "last_parse_date"
        const val TAG_PARSE_FAILURES = "tag_parse_failures"
        const val TAG_DOWNLOAD_FAILURES = "tag_download_failures"
        // Camel-case key shared by toJsonString and serialize. toJson never writes the payload
        // itself.
        const val VAST_STRING = "vastJSONString"
        const val ASSET_URL = "mediaAssetURL"
        const val MEDIA_DOWNLOAD_FAILURES = "media_download_failures"
        const val VAST_DURATION = "dynamic_duration"
        const val VAST_SKIP_OFFSET = "dynamic_skip_seconds"
        const val VAST_CLICK_THROUGH_URL = "vast_click_through"
        const val VAST_CLICK_TRACKING_URLS = "vast_click_tracking"
    }
}
