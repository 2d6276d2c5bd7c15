/*
 * Holds cache bookkeeping for one asset and converts it to and from JSON text. fromJson and toJson
 * use the same six key constants, so an entity written by toJson can be read back by fromJson.
 * Missing keys in fromJson fall back to the org.json defaults (0 and false) or to whatever
 * Utils.optString yields, rather than throwing. The offer IDs live in a set, so a duplicate ID is
 * stored once.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetCacheEntity {

    private static final String FIELD_LENGTH = "Length";
    private static final String FIELD_ASSET_CACHING_FAILURES = "AssetCachingFailures";
    private static final String FIELD_LAST_CACHE_DATE = "LastCacheDate";
    private static final String FIELD_CACHE_COMPLETE = "CacheComplete";
    private static final String FIELD_PRELOADED_OFFERS = "PreloadedOffers";
    private static final String FIELD_ASSET_URL = "Asset_URL";


    private long length;
    private int assetCachingFailures = 0;
    private String lastCacheDate;
    private boolean cacheComplete = false;
    /**
     * A set, so adding an ID twice keeps one copy; 3 is only the starting capacity, not a limit.
     */
    private HashSet<String> offersToPreloadIdSet = new HashSet<>(3);
    private String assetUrl;


    /**
     * Throws JSONException only when the text is not a JSON object or an array element cannot be
     * read; a missing field does not throw.
     */
    public static AssetCacheEntity fromJson(final String value) throws JSONException {
        JSONObject json = new JSONObject(value);

        AssetCacheEntity assetCacheEntity = new AssetCacheEntity();

        assetCacheEntity.setLength(json.optLong(FIELD_LENGTH));
        assetCacheEntity.setAssetCachingFailures(json.optInt(FIELD_ASSET_CACHING_FAILURES));
        assetCacheEntity.setLastCacheDate(Utils.optString(json, FIELD_LAST_CACHE_DATE));
        assetCacheEntity.setCacheComplete(json.optBoolean(FIELD_CACHE_COMPLETE));
        assetCacheEntity.setAssetUrl(Utils.optString(json, FIELD_ASSET_URL));

        // optJSONArray gives null when the key is absent or is not an array, in which case the set
        // stays empty.
        final JSONArray preloadedOffers = json.optJSONArray(FIELD_PRELOADED_OFFERS);
        if(preloadedOffers != null) {
            for (int i = 0; i < preloadedOffers.length(); i++) {
                // Each element is read as a string and added to the set, so ["a","a","b"] leaves
                // two IDs.
                assetCacheEntity.addOffersToPreload(preloadedOffers.getString(i));
            }
        }

        return assetCacheEntity;
    }

    public static JSONObject toJson(final AssetCacheEntity assetCacheEntity) throws JSONException {

        JSONObject json = new JSONObject();

        json.put(FIELD_LENGTH, assetCacheEntity.getLength());
        json.put(FIELD_ASSET_CACHING_FAILURES, assetCacheEntity.getAssetCachingFailures());
        json.put(FIELD_LAST_CACHE_DATE, assetCacheEntity.getLastCacheDate());
        json.put(FIELD_CACHE_COMPLETE, assetCacheEntity.isCacheComplete());
        json.put(FIELD_ASSET_URL, assetCacheEntity.getAssetUrl());
        // wrap turns the set into a JSONArray whose element order follows the HashSet's iteration
        // order, so it can differ from the order the IDs were added.
        json.put(FIELD_PRELOADED_OFFERS, JSONObject.wrap(assetCacheEntity.getOffersToPreload()));

        return json;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getAssetCachingFailures() {
        return assetCachingFailures;
    }

    public void setAssetCachingFailures(int assetCachingFailures) {
        this.assetCachingFailures = assetCachingFailures;
    }

    public String getLastCacheDate() {
        return lastCacheDate;
    }

    public void setLastCacheDate(String lastCacheDate) {
        this.lastCacheDate = lastCacheDate;
    }

    public boolean isCacheComplete() {
        return cacheComplete;
    }

    public void setCacheComplete(boolean cacheComplete) {
        this.cacheComplete = cacheComplete;
    }

    /**
     * Adds one failed attempt; within this class only setAssetCachingFailures can lower the count
     * again.
     */
    public void incrementAssetCachingFailures() {
        assetCachingFailures++;
    }

    /**
     * Returns the live set rather than a copy, so a caller that changes it changes this entity.
     */
    public Set<String> getOffersToPreload() {
        return offersToPreloadIdSet;
    }

    public void addOffersToPreload(String offerId) {
        this.offersToPreloadIdSet.add(offerId);
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }
}
