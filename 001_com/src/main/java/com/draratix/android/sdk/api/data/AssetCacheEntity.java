package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a cached offer asset
 */
public class AssetCacheEntity {

    /**
     * These keys are the JSON names Gson reads and writes, so renaming one drops that field from
     * data stored earlier.
     */
    private static final String FIELD_LENGTH = "Length";
    private static final String FIELD_ASSET_CACHING_FAILURES = "AssetCachingFailures";
    private static final String FIELD_LAST_CACHE_DATE = "LastCacheDate";
    private static final String FIELD_CACHE_COMPLETE = "CacheComplete";
    private static final String FIELD_PRELOADED_OFFERS = "PreloadedOffers";
    public static final String FIELD_ASSET_URL = "Asset_URL";

    @SerializedName(FIELD_LENGTH)
    private long length;
    @SerializedName(FIELD_ASSET_CACHING_FAILURES)
    private int assetCachingFailures = 0;
    @SerializedName(FIELD_LAST_CACHE_DATE)
    private String lastCacheDate;
    @SerializedName(FIELD_CACHE_COMPLETE)
    private boolean cacheComplete = false;
    @SerializedName(FIELD_ASSET_URL)
    private String assetUrl;
    @SerializedName(FIELD_PRELOADED_OFFERS)
    private HashSet<String> offersToPreloadIdSet = new HashSet<String>(3);


    /**
     * length
     *
     * @return Long
     */
    public long getLength() {
        // Every accessor here asserts the main thread, so the entity is confined to that thread
        // and is not synchronized.
        Utils.assertRunningOnMainThread();
        return this.length;
    }

    /**
     * set length
     *
     * @param length the length
     */
    public void setLength(long length) {
        Utils.assertRunningOnMainThread();
        this.length = length;
    }

    /**
     * asset caching failures
     *
     * @return int
     */
    public int getAssetCachingFailures() {
        Utils.assertRunningOnMainThread();
        return this.assetCachingFailures;
    }

    /**
     * set assetCachingFailures
     *
     * @param assetCachingFailures assetCachingFailures
     */
    public void setAssetCachingFailures(int assetCachingFailures) {
        Utils.assertRunningOnMainThread();
        this.assetCachingFailures = assetCachingFailures;
    }

    /**
     * last cache date
     *
     * @return String
     */
    public String getLastCacheDate() {
        Utils.assertRunningOnMainThread();
        return this.lastCacheDate;
    }

    /**
     * set last cache date
     *
     * @param lastCacheDate lastCacheDate
     */
    public void setLastCacheDate(String lastCacheDate) {
        Utils.assertRunningOnMainThread();
        this.lastCacheDate = lastCacheDate;
    }

    /**
     * is cache complete
     *
     * @return boolean
     */
    public boolean isCacheComplete() {
        Utils.assertRunningOnMainThread();
        return this.cacheComplete;
    }

    /**
     * set cache complete
     *
     * @param cacheComplete cacheComplete
     */
    public void setCacheComplete(boolean cacheComplete) {
        Utils.assertRunningOnMainThread();
        this.cacheComplete = cacheComplete;
    }

    /**
     * increment asset caching failures
     */
    public void incrementAssetCachingFailures() {
        Utils.assertRunningOnMainThread();
        // A plain increment with no upper bound; past Integer.MAX_VALUE it wraps to a negative
        // count.
        this.assetCachingFailures++;
    }

    /**
     * get offers to preload
     *
     * @return Set
     */
    public Set<String> getOffersToPreload() {
        Utils.assertRunningOnMainThread();
        // Returns the live set, not a copy, so callers that add or remove change this entity
        // directly.
        return this.offersToPreloadIdSet;
    }

    /**
     * add offers to preload
     *
     * @param offerId offerId
     */
    public void addOffersToPreload(String offerId) {
        Utils.assertRunningOnMainThread();
        this.offersToPreloadIdSet.add(offerId);
    }

    /**
     * asset url
     *
     * @return String
     */
    public String getAssetUrl() {
        Utils.assertRunningOnMainThread();
        return this.assetUrl;
    }

    /**
     * set asset url
     *
     * @param assetUrl assetUrl
     */
    public void setAssetUrl(String assetUrl) {
        Utils.assertRunningOnMainThread();
        this.assetUrl = assetUrl;
    }
}
