/*
 * Declares one background load step that runs for a given placement name.
 */
package com.draratix.android.sdk.preload;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task that runs a background load operation.
 */
public interface PreloadTask {

    /**
     * Kotlin suspend form: the result reaches the caller through the continuation.
     */
    @Nullable
    Object run(@NotNull String placementName, @NotNull Continuation<? super Unit> continuation);
}
