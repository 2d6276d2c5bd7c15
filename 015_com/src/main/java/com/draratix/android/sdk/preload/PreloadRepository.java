package com.draratix.android.sdk.preload;

import android.content.Context;

import com.draratix.android.sdk.api.data.AssetRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deals with quick access to preloaded Ad Data.
 */
public interface PreloadRepository {

    /**
    * Loads an [AssetRecord] from the Preload data source for the given [placementName]
    */
    @Nullable
    Object loadPreloadedAd(@NotNull String placementName, @NotNull Continuation<? super AssetRecord> continuation);

    /**
     * Stores an [AssetRecord] in the Preload data source for the given [placementName].
     */
    @Nullable
    Object savePreloadedAd(@NotNull String placementName, @NotNull AssetRecord assetRecord, @NotNull Continuation<? super Unit> continuation);

    /**
     * Stores a file in the Preload data source for the given [placementName].
     */
    @Nullable
    Object savePreloadedAdFile(@NotNull String placementName, @NotNull String fileUrl, @NotNull Continuation<? super Unit> continuation);

    /**
     * Deletes all files associated with the given Preload for the given [placementName].
     */
    @Nullable
    Object deletePreloadedAd(@NotNull String placementName, @NotNull Continuation<? super Unit> continuation);

    /**
     * Retrieves the url of the cached ad for the given [baseUrl], using [Context] to access Internal File Storage
     */
    @Nullable
    Object getPreloadedAdPath(@NotNull String baseUrl, @NotNull Context context, @NotNull Continuation<? super String> continuation);

    /**
     * Non-suspending lookup of the asset record for a placement; may return null, so callers must
     * handle a missing preload.
     */
    @Nullable
    AssetRecord getPreloadedAdInfo(@NotNull String placementName);

    /**
     * Suspends while the preloaded ad for the placement is cleared. Whether this differs from
     * deletePreloadedAd is not shown here.
     */
    @Nullable
    Object clearPreloadedAd(@NotNull String placementName, @NotNull Continuation<? super Unit> continuation);
}
