package com.draratix.android.sdk.preload;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * Creates Preload Sessions.
 */
public interface PreloadSessionFactory {

    /**
     * Creates and returns a new [PreloadEntry]
     */
    @NotNull
    PreloadEntry createSession(
            @NotNull Context context,
            @NotNull String userId,
            long totalCacheSize,
            @NotNull PreloadEntry.PreloadSessionListener preloadSessionListener,
            @NotNull CoroutineScope coroutineScope
    );

}
