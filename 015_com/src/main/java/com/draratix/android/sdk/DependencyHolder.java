/*
 * Acts as one shared point that builds the SDK's collaborators: offer holder, API helper and cache
 * manager. It also keeps one TelephonyManager. The API helper and cache manager get Handlers on
 * the main Looper, so the work they post runs on the main thread. DraraTixHelper must already have
 * a context before the cache manager or telephony manager is requested.
 */
package com.draratix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.utility.CacheSerializer;

import java.util.concurrent.Executor;

public class DependencyHolder {
    private static DependencyHolder instance;
    DraraTixOfferHolder offerHolder;
    ApiHelper apiHelper;
    CacheManager cacheManager;
    MraidPreloadManager mraidPreloadManager;
    Executor executor;
    private TelephonyManager telephonyManager;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    static DependencyHolder getInstance() {
        if (instance == null) {
            instance = new DependencyHolder();
        }
        return instance;
    }

    /**
     * The two serializers keep offer entries and asset entries in separate journals, named by the
     * last argument of each.
     */
    static CacheManager newCacheManager() {
        // Both serializers use DraraTixHelper.getContext() at construction time, so the context must
        // already be set.
        return new CacheManagerImpl(new Handler(Looper.getMainLooper()), new CacheSerializer<>(OfferCacheEntity.class, DraraTixHelper.getContext(), "draratix_cache_journal_internal_vast"), new CacheSerializer<>(AssetCacheEntity.class, DraraTixHelper.getContext(), "draratix_cache_journal_internal_asset"));
    }

    static DraraTixOfferHolder newOfferHolder() {
        return new DraraTixOfferHolderImpl();
    }

    static ApiHelper newApiHelper() {
        return new ApiHelperImpl(new Handler(Looper.getMainLooper()));
    }

    /**
     * Each call makes a new part for a new DraraTixHelper; its initialize stores the ones in use.
     */
    DraraTixOfferHolder getOfferHolder() {
        return newOfferHolder();
    }

    ApiHelper getApiHelper() {
        return newApiHelper();
    }

    /**
     * Returns a fresh CacheManagerImpl each time, so any state cached in an earlier one is not
     * shared with it.
     */
    CacheManager getCacheManager() {
        return newCacheManager();
    }

    final TelephonyManager getTelephonyManager() {
        if (this.telephonyManager == null) {
            // The result is cached after the first lookup.
            this.telephonyManager = (TelephonyManager) DraraTixHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return this.telephonyManager;
    }
}
