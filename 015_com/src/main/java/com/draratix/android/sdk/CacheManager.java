/*
 * Declares the cache operations for preloaded offers and their asset files, with callbacks for
 * when the journal finishes loading and when an asset's path is found. Callers can read both
 * in-memory maps, keyed by string ID, for offers and for assets.
 */
package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OfferToPreload;

import java.util.List;
import java.util.Map;

public interface CacheManager {
    /**
     * DiskLruCacheHelper checks these exact names: writes and getLength must run on the download
     * thread, and reads, removals, clears and size on the disk IO thread.
     */
    String VAST_DOWNLOAD_THREAD_NAME = "draratix_vast_download_thread";
    String DISK_IO_THREAD_NAME = "draratix_disk_io_thread";

    interface CacheLoadListener {
        void onCacheJournalLoaded();
    }

    interface RetrieveAssetFileListener {
        void onResult(String filepath);
    }

    void handleOffersToPreloadDirective(List<OfferToPreload> offersToPreload);

    void removeAssetFromDisk(String assetId);

    void clearCache(Context context);

    void loadCacheJournalFromDisk(Context context, CacheLoadListener cacheLoadListener);

    void setAssetIncomplete(String assetId);

    void pauseDiskIOExecutor();

    void resumeDiskIOExecutor();

    void pauseAndRetrieveAssetFilePath(String assetId, RetrieveAssetFileListener listener, Context context);

    Map<String, OfferCacheEntity> getOfferCacheMap();

    Map<String, AssetCacheEntity> getAssetCacheMap();
}
