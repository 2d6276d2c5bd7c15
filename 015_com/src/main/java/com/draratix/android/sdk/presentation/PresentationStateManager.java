package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.placement.PlacementImpl;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the state of current presentation.
 */
public interface PresentationStateManager extends PresentationStatusProvider {

    /**
     * Marks the presentation as ready to be shown.
     */
    @Nullable
    Object onPlacementReady(@NotNull PlacementImpl placement, @NotNull Continuation<? super Unit> continuation);

    /**
     * @return The current presentation status.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getPresentationStatus();
}
