package com.draratix.android.sdk.preload;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Disk cache for storing Preloaded Files.
 */
public interface PreloadFileCache extends Closeable {

    /**
     * @return The size of the cache on disk.
     */
    long getCacheSize();

    /**
     * Checks whether the given [url] has been preloaded to the cache.
     */
    @Nullable
    Object isCached(@NotNull String url, @NotNull Continuation<? super Boolean> continuation);

    /**
     * Checks whether the given [url] is actively being written.
     */
    @Nullable
    Object isDownloading(@NotNull String url, @NotNull Continuation<? super Boolean> continuation);

    /**
     * Returns a String path to a local file pointing to the cached [url]
     */
    @Nullable
    Object getCachedPath(@NotNull String url, @NotNull Context context, @NotNull Continuation<? super String> continuation);

    /**
     * Retrieves the size of a file.
     */
    @Nullable
    Object getFileSize(@NotNull String url, @NotNull Continuation<? super Long> continuation);

    /**
     * Writes the file [relativeUrl] to disk.
     */
    @Nullable
    Object writeFile(@NotNull String relativeUrl, @NotNull InputStream data, @NotNull Continuation<? super Boolean> continuation);

    /**
     * Check if the cache has enough space
     */
    @Nullable
    Object hasSpace(@NotNull Continuation<? super Boolean> continuation);

    /**
     * Trims the cache.
     */
    @Nullable
    Object trimCache(@NotNull Continuation<? super Unit> continuation);

}
