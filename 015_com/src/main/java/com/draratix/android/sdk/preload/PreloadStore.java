package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.api.data.AdRecord;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores info about preloaded Ads.
 */
public interface PreloadStore {

    /**
     * Gets an [AdRecord] for the given [placementName]
     */
    @NotNull
    AdRecord getPreloadedAd(@NotNull String placementName);

    /**
     * Adds an [AdRecord] for the given [placementName] to the store
     */
    @Nullable
    Object putPreloadedAd(@NotNull String placementName, @NotNull AdRecord adRecord, @NotNull Continuation<? super Unit> continuation);

    /**
     * Listing of preloaded ads.
     *
     * @return A Map of all preloaded ads by placement name.
     */
    @NotNull
    Map<String, AdRecord> getAllPreloadedAds();

    /**
     * Suspends and yields a map keyed by placement name to a Boolean preload status.
     */
    @Nullable
    Object getPreloadStatuses(@NotNull Continuation<? super Map<String, Boolean>> continuation);

    /**
     * Suspends while the record for the given placement name is removed from the store.
     */
    @Nullable
    Object removePreloadedAd(@NotNull String placementName, @NotNull Continuation<? super Unit> continuation);
}
