package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.concurrent.Callable;

/**
 * Clears the cache on the disk I/O thread, then opens a fresh empty DiskLruCache.
 */
final class CacheManagerImplClosure5 implements Callable {
    final CacheManagerImpl cacheManagerImpl;
    final Context context;

    CacheManagerImplClosure5(CacheManagerImpl cacheManagerImpl, Context context) {
        this.cacheManagerImpl = cacheManagerImpl;
        this.context = context;
    }

    @Override
    public final Object call() throws Exception {
        DiskLruCacheHelper.clearAllCache();
        // Must follow clearAllCache, because initDiskCache only opens a cache when the field is
        // null.
        boolean success = DiskLruCacheHelper.initDiskCache(this.context);
        if (!this.cacheManagerImpl.offerSerializer.deleteCacheFile()) {
            DraraTixLog.e("Error deleting file in internal storage");
        }
        if (!this.cacheManagerImpl.assetSerializer.deleteCacheFile()) {
            DraraTixLog.e("Error deleting file in internal storage");
        }
        // The result reports only whether the disk cache reopened; failed journal deletes are just
        // logged.
        return Boolean.valueOf(success);
    }
}
