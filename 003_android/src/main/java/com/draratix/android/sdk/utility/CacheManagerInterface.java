/*
 * Declares the operations a cache manager must offer: acting on a list of offers to preload,
 * looking up cached offers by hash, loading a journal from disk, pausing or resuming asset work,
 * and clearing the cache.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;

import java.util.List;

public interface CacheManagerInterface {
    void handleOffersToPreloadDirective(List<OfferToPreload> offerIdHashList);

    OfferCacheEntity getOfferCacheEntity(String offerIdHash);

    void loadCacheJournalFromDisk(Context context, CacheManager.CacheLoadListener cacheLoadListener);

    void setAssetIncomplete(String assetIdHash);

    void pauseAssetExecutor();

    void resumeAssetExecutor();

    void clearCache(Context context);

    /**
     * Callback passed to pauseAndRetrieveAssetFilePath, which receives the asset's file path as a
     * string.
     */
    interface RetrieveAssetFileListener {
        void onResult(String filePath);
    }

    void pauseAndRetrieveAssetFilePath(String assetIdHash, RetrieveAssetFileListener retrieveFileListener, Context context);
}
