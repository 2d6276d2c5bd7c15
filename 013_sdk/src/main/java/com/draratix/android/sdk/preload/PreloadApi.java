/*
 * Declares image preloading by URL, plus storing and removing instances by string id. Each preload
 * passes two integer callback ids, one for success and one for cancel. Its optional settings are
 * nullable boxed values, so callers may leave any of them out.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal API definitions for methods that manage data loading.
 */
public interface PreloadApi {

    @RetainMethodSignature
    void preloadUIImage(@NotNull String url, int successCallbackId, int cancelCallbackId, @Nullable Float scale, @Nullable Boolean cache, @Nullable Integer maxWidth, @Nullable Integer maxHeight);

    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String url, int successCallbackId, int cancelCallbackId, @Nullable Boolean cache);

    @RetainMethodSignature
    void storeInstance(@NotNull String id);

    @RetainMethodSignature
    void removeInstance(@NotNull String id);
}
