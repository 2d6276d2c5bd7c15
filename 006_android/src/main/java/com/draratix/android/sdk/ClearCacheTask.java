/*
 * Callable that wipes the disk cache, reopens it empty and deletes the offer and asset serializer
 * files of the given CacheManagerImpl. It must run on draratix_disk_io_thread because both cache
 * calls assert that thread, and its result is the Boolean returned by reopening.
 */
package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.concurrent.Callable;

final class ClearCacheTask implements Callable {
    final Context context;
    final CacheManagerImpl cacheManager;

    ClearCacheTask(final CacheManagerImpl cacheManager, final Context context) {
        this.cacheManager = cacheManager;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        // Delete the whole disk cache, then open a fresh one.
        DiskLruCacheHelper.clearAllCache();
        boolean openCacheReturnValue = DiskLruCacheHelper.openCache(this.context);
        // A failed delete is only logged and does not change the result.
        if (!this.cacheManager.offerSerializer.deleteCacheFile()) {
            DraraTixLog.e("Error deleting file in internal storage");
        }
        if (!this.cacheManager.assetSerializer.deleteCacheFile()) {
            DraraTixLog.e("Error deleting file in internal storage");
        }
        return openCacheReturnValue;
    }
}
