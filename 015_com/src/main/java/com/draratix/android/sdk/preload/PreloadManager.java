package com.draratix.android.sdk.preload;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager for interacting with Preloaded Ad Data in the SDK.
 */
public interface PreloadManager extends PreloadRepository, PreloadStore, Closeable {

    /**
     * Starts the PreloadManager.
     */
    @Nullable
    Object start(@NotNull Continuation<? super Unit> continuation);

    /**
     * Quick check whether there is any preloaded data
     */
    @Nullable
    Object hasPreloadedAds(@NotNull Continuation<? super Boolean> continuation);

    /**
     * Refreshes all preloaded placements.
     */
    @Nullable
    Object preload(@Nullable String appToken, @NotNull Continuation<? super Unit> continuation);

    /**
     * Sets the preload callback.
     */
    void setPreloadCallback(@Nullable PreloadTask preloadCallback);

    /**
     * Helper for Kotlin default arguments in preload. The passed app token, mask and marker are
     * all ignored.
     */
    final class DefaultImpls {
        // Default-argument helper: always calls preload with a null app token.
        public static Object preloadDefault(
                @NotNull PreloadManager preloadManager,
                @Nullable String appToken,
                @NotNull Continuation<? super Unit> continuation,
                int param,
                @Nullable Object o) {
            // The app token is dropped and null is always passed, so a caller who supplies a token
            // through this helper gets it discarded.
            return preloadManager.preload(null, continuation);
        }
    }
}
