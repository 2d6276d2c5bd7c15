/*
 * Restates every PreloadApi method with the same signature and annotations and adds no new ones.
 * Code can therefore depend on either type for the same preload and instance operations. Each
 * override keeps its parameter nullability.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines the methods the SDK client may invoke to preload image data for presentation.
 */
public interface PreloadCallbacks extends PreloadApi {

    @Override
    @RetainMethodSignature
    void preloadUIImage(@NotNull String url, int successCallbackId, int cancelCallbackId, @Nullable Float scale, @Nullable Boolean cache, @Nullable Integer maxWidth, @Nullable Integer maxHeight);

    /**
     * Unlike preloadUIImage, this takes no scale or width and height limits, only the optional
     * cache flag.
     */
    @Override
    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String url, int successCallbackId, int cancelCallbackId, @Nullable Boolean cache);

    @Override
    @RetainMethodSignature
    void storeInstance(@NotNull String id);

    @Override
    @RetainMethodSignature
    void removeInstance(@NotNull String id);

}
