package com.draratix.android.sdk.presentation;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of all presentation.
 */
public interface PresentationModel extends PresentationSessionInfo {

    /**
     *  Loads a page.
     */
    @Nullable
    Object loadPage(@NotNull String url, @Nullable Map<String, ? extends Object> dataMap, @NotNull Continuation<Object> continuation);

    /**
     *  Loads a page without suspending.
     */
    @Nullable
    Object loadPageNow(@NotNull String url, @Nullable Map<String, ? extends Object> dataMap);

    /**
     * Reloads the ad model.
     */
    @Nullable
    Object reload(@NotNull Continuation<? super Unit> continuation);

    /**
     * Helper for Kotlin default arguments in loadPage. The given data map, mask and marker are
     * ignored.
     */
    final class DefaultImpls {
        // Default-argument helper: always calls loadPage with a null data map.
        public static Object loadPageDefault(
            PresentationModel presentationModel,
            @NotNull String url,
            @Nullable Map<String, ? extends Object> dataMap,
            @NotNull Continuation<Object> continuation,
            int param,
            @Nullable Object o
        ) {
            // Null is always passed as the data map, so any map handed to this helper never
            // reaches loadPage.
            return presentationModel.loadPage(url, null, continuation);
        }
    }
}
