/*
 * Holds the cache state of one downloaded media asset and converts it to and from JSON. serialize
 * and the companion's serializeAsset write the same six keys, and deserialize reads those keys
 * back, so a stored record round-trips. getParameters instead emits a four-field report under
 * separate snake_case keys. updateFromJson patches only the failure count and the URL from a later
 * JSON string. Only errors thrown after the text parses as JSON are turned into a placeholder
 * entity; text that is not valid JSON still throws from the JSONObject constructor.
 */
package com.draratix.android.sdk.api.data

import a.b.a.a.a.JsonFieldReader.Extensions.Companion.readField
import a.b.a.a.t.CacheManagerIf
import android.annotation.TargetApi
import androidx.annotation.Keep
import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.preload.Deserializable
import com.draratix.android.sdk.preload.Serializable
import org.json.JSONArray
import org.json.JSONObject

@Keep
class AssetCacheEntity(
    var assetUrl: String
): ParameterCollectorIf, Serializable {
    var length: Long = 0L
    var assetCachingFailures = 0
    var lastCacheDate: String? = null
    var cacheComplete: Boolean = false
    /**
     * Ids of the ads tied to this asset; a HashSet collapses duplicate ids, and 3 is only the
     * initial capacity.
     */
    var adsToPreloadIdSet: MutableSet<String> = HashSet(3)

    /**
     * putOpt drops a null value, so last_cache_date is absent until lastCacheDate is set, while
     * the other three keys are always present.
     */
    override suspend fun getParameters() = JSONObject().apply {
        putOpt(PARAM_PRELOADED_ASSET_LAST_CACHE_DATE, lastCacheDate).put(
            PARAM_PRELOADED_ASSET_COMPLETE,
            cacheComplete
        ).putOpt(PARAM_PRELOADED_ASSET_SIZE, length).putOpt(
            PARAM_PRELOADED_ASSET_CACHING_FAILURES, assetCachingFailures)
    }
    /**
     * optInt yields 0 when the key is missing, so a payload without a failure count resets it to
     * 0, whereas the URL keeps its old value when readField gives null.
     */
    fun updateFromJson(jsonString: String) {
        val json = JSONObject(jsonString)
        assetCachingFailures = json.optInt(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES)
        assetUrl = json.readField(FIELD_MEDIA_ASSET_URL) ?: assetUrl
    }
    @TargetApi(19)
    override fun serialize(): JSONObject {
        return JSONObject().apply {
            put(FIELD_LENGTH, length)
            put(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES, assetCachingFailures)
            // With a null value, org.json's put removes the key rather than storing null, so
            // deserialize later reads it back as absent.
            put(FIELD_LAST_CACHE_DATE, lastCacheDate)
            put(FIELD_CACHE_COMPLETE, cacheComplete)
            put(FIELD_MEDIA_ASSET_URL, assetUrl)
            // JSONObject.wrap turns the set into a JSONArray, which deserialize reads back with
            // optJSONArray; wrap needs API 19, hence the annotation.
            put(FIELD_PRELOADED_OFFERS, JSONObject.wrap(adsToPreloadIdSet))
        }
    }

    /**
     * Serves as the Deserializable factory for this type; the cacheManager argument is not used
     * here.
     */
    companion object AssetCacheDeserializer: Deserializable<AssetCacheEntity> {
        const val PARAM_PRELOADED_ASSET_COMPLETE = "asset_complete"
        const val PARAM_PRELOADED_ASSET_SIZE = "asset_size"
        const val PARAM_PRELOADED_ASSET_CACHING_FAILURES = "asset_caching_failures"
        const val PARAM_PRELOADED_ASSET_LAST_CACHE_DATE = "last_cache_date"

        const val FIELD_LENGTH = "Length"
        const val FIELD_LAST_CACHE_DATE = "LastCacheDate"
        const val FIELD_CACHE_COMPLETE = "CacheComplete"
        const val FIELD_PRELOADED_OFFERS = "PreloadedOffers"
        const val FIELD_MEDIA_ASSET_URL = "mediaAssetURL"
        const val FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES = "media_download_failures"

        override fun deserialize(
            jsonString: String,
            cacheManager: CacheManagerIf
        ): AssetCacheEntity {
            val json = JSONObject(jsonString)
            return try {
                // getString throws when the URL key is missing, which lands in the catch; the
                // other fields fall back to 0, 0, null and false when absent.
                AssetCacheEntity(json.getString(FIELD_MEDIA_ASSET_URL)).apply {
                    length = json.optLong(FIELD_LENGTH)
                    assetCachingFailures = json.optInt(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES)
                    lastCacheDate = json.readField(FIELD_LAST_CACHE_DATE)
                    cacheComplete = json.optBoolean(FIELD_CACHE_COMPLETE)
                    json.optJSONArray(FIELD_PRELOADED_OFFERS)?.let { jsonArray: JSONArray ->
                        for (i in 0 until jsonArray.length()) {
                            adsToPreloadIdSet.add(jsonArray.getString(i))
                        }
                    }
                }
            } catch (e: Exception) {
                // Returns a marker entity instead of propagating the error, so callers must
                // recognise this URL value to detect a bad record.
                AssetCacheEntity("JSON deserialization error")
            }
        }
        @TargetApi(19)
        fun serializeAsset(asset: AssetCacheEntity): JSONObject {
            return JSONObject().apply {
                put(FIELD_LENGTH, asset.length)
                put(FIELD_MEDIA_ASSET_DOWNLOAD_FAILURES, asset.assetCachingFailures)
                put(FIELD_LAST_CACHE_DATE, asset.lastCacheDate)
                put(FIELD_CACHE_COMPLETE, asset.cacheComplete)
                put(FIELD_MEDIA_ASSET_URL, asset.assetUrl)
                put(FIELD_PRELOADED_OFFERS, JSONObject.wrap(asset.adsToPreloadIdSet))
            }
        }
    }
}
