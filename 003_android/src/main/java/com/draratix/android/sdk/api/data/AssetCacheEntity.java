package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * POJO to transfer to and from JSON for the data layer.  Holds cache info.
 */
public class AssetCacheEntity {
    /**
     * Key of the asset URL field.
     */
    public static final String FIELD_ASSET_URL = "Asset_URL";

    /**
     * The size of the file in bytes.
     */
    @SerializedName("Length")
    private long length;

    /**
     * The number of caching failures.
     */
    @SerializedName("AssetCachingFailures")
    private int assetCachingFailures = 0;

    /**
     * The date that this asset was last downloaded.
     */
    @SerializedName("LastCacheDate")
    private String lastCacheDate;

    /**
     * Whether caching of this asset is complete.
     */
    @SerializedName("CacheComplete")
    private boolean cacheComplete = false;

    /**
     * The set of offers where this asset is used in.
     */
    @SerializedName("PreloadedOffers")
    private HashSet<String> offersToPreload = new HashSet<>(3);

    /**
     * The URL to the offer item.
     */
    @SerializedName(FIELD_ASSET_URL)
    private String assetUrl;
    
    /**
     * @return the length of the file stored locally
     */
    public long getLength() {
        // Every accessor checks that it runs on the main thread.
        Utils.assertRunningOnMainThread();
        return length;
    }

    /**
     * @param length the length of the file on disk.
     */
    public void setLength(final long length) {
        Utils.assertRunningOnMainThread();
        this.length = length;
    }

    /**
     * @return the number of times an asset has attempted to be cached and failed.
     */
    public int getAssetCachingFailures() {
        Utils.assertRunningOnMainThread();
        return assetCachingFailures;
    }

    /**
     * @param assetCachingFailures the number the asset has failed to cache
     */
    public void setAssetCachingFailures(final int assetCachingFailures) {
        Utils.assertRunningOnMainThread();
        this.assetCachingFailures = assetCachingFailures;
    }

    /**
     * @return the date this asset was last cached or null if it was never set
     */
    public String getLastCacheDate() {
        Utils.assertRunningOnMainThread();
        return lastCacheDate;
    }

    /**
     * @param lastCacheDate Date the asset was last cached.
     */
    public void setLastCacheDate(final String lastCacheDate) {
        Utils.assertRunningOnMainThread();
        this.lastCacheDate = lastCacheDate;
    }

    /**
     * @return true if caching is complete, false otherwise
     */
    public boolean isCacheComplete() {
        Utils.assertRunningOnMainThread();
        return cacheComplete;
    }

    /**
     * @param cacheComplete Indicator that caching is complete if true.
     */
    public void setCacheComplete(final boolean cacheComplete) {
        Utils.assertRunningOnMainThread();
        this.cacheComplete = cacheComplete;
    }

    /**
     * Increment count of caching failures.
     */
    public void incrementAssetCachingFailures() {
        Utils.assertRunningOnMainThread();
        // The count is kept in a plain int with no upper bound.
        ++assetCachingFailures;
    }

    /**
     * Gets all offers that this asset is cached for.
     * @return The set of offer ID's as strings to preload this item for.
     */
    public Set<String> getOffersToPreload() {
        Utils.assertRunningOnMainThread();
        // This returns the live backing set, so changes made by callers change this entity.
        return offersToPreload;
    }

    /**
     * Adds an offer that this asset is to be cached for.
     * @param offerId The ID of the offer that will need this asset.
     */
    public void addOffersToPreload(final String offerId) {
        Utils.assertRunningOnMainThread();
        // Duplicate offer ids collapse because the backing store is a set.
        offersToPreload.add(offerId);
    }

    /**
     * @return asset url.
     */
    public String getAssetUrl() {
        Utils.assertRunningOnMainThread();
        return assetUrl;
    }

    /**
     * @param assetUrl The endpoint url string.
     */
    public void setAssetUrl(final String assetUrl) {
        Utils.assertRunningOnMainThread();
        this.assetUrl = assetUrl;
    }
}
