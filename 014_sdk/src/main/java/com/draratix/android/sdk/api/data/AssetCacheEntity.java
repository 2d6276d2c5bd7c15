/*
 * A mutable record of one cached asset: its size, URL, failure count, completion flag and the
 * offer ids to preload. fromJson and toJson use the same fixed keys, so a saved object reads back
 * into the same fields, and the id set is stored as a JSON array.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"NullableProblems", "FieldCanBeLocal", "unused"})
public class AssetCacheEntity {
    private static final String FIELD_LENGTH = "Length";
    private static final String FIELD_ASSET_CACHING_FAILURES = "AssetCachingFailures";
    private static final String FIELD_LAST_CACHE_DATE = "LastCacheDate";
    private static final String FIELD_CACHE_COMPLETE = "CacheComplete";
    private static final String FIELD_PRELOADED_OFFERS = "PreloadedOffers";
    private static final String FIELD_ASSET_URL = "Asset_URL";

    public long length;
    public int assetCachingFailures = 0;
    public String lastCacheDate;
    public boolean cacheComplete = false;
    public String assetUrl;
    // A set, so an id listed twice is kept once. The starting capacity of 3 is only a sizing hint.
    public HashSet<String> offersToPreloadIdSet = new HashSet<>(3);

    public static AssetCacheEntity fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        AssetCacheEntity asset = new AssetCacheEntity();
        // The opt getters give 0 or false for an absent key instead of throwing, so a sparse
        // stored object still loads. A JSONException comes only from malformed JSON or a bad array
        // element.
        asset.length = jsonObject.optLong(FIELD_LENGTH);
        asset.assetCachingFailures = jsonObject.optInt(FIELD_ASSET_CACHING_FAILURES);
        asset.lastCacheDate = Utils.optString(jsonObject, FIELD_LAST_CACHE_DATE);
        asset.cacheComplete = jsonObject.optBoolean(FIELD_CACHE_COMPLETE);
        asset.assetUrl = Utils.optString(jsonObject, FIELD_ASSET_URL);

        JSONArray jsonArray = jsonObject.optJSONArray(FIELD_PRELOADED_OFFERS);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Ids are added to the set that already exists on the new object, so duplicates in
                // the array collapse.
                asset.offersToPreloadIdSet.add(jsonArray.getString(i));
            }
        }

        return asset;
    }

    public static JSONObject toJson(AssetCacheEntity asset) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(FIELD_LENGTH, asset.length);
        jsonObject.put(FIELD_ASSET_CACHING_FAILURES, asset.assetCachingFailures);
        // In Android's org.json, putting a null value removes the key. A null lastCacheDate or
        // assetUrl is therefore left out of the output.
        jsonObject.put(FIELD_LAST_CACHE_DATE, asset.lastCacheDate);
        jsonObject.put(FIELD_CACHE_COMPLETE, asset.cacheComplete);
        jsonObject.put(FIELD_ASSET_URL, asset.assetUrl);
        // wrap turns the set into a JSONArray, the form that fromJson reads back with
        // optJSONArray. The order of the ids is whatever the HashSet yields.
        jsonObject.put(FIELD_PRELOADED_OFFERS, JSONObject.wrap(asset.offersToPreloadIdSet));
        return jsonObject;
    }

}
