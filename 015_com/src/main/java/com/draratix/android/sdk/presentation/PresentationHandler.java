package com.draratix.android.sdk.presentation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface representing the API for the DraraTix viewable ad.
 */
public interface PresentationHandler {

    /**
     * Sets the visibility of the viewable ad
     *
     * @param isVisible Boolean -- true if the placement is visible by the user
     */
    @Nullable
    Object setPresentationVisible(boolean isVisible, @NotNull Continuation<? super Unit> continuation);

    /**
     * Begins presenting an ad
     */
    @Nullable
    Object startPresentation(@NotNull Continuation<? super Unit> continuation);

    /**
     * Ends a presentation
     */
    @Nullable
    Object endPresentation(@NotNull Continuation<? super Unit> continuation);

    /**
     * Starts presenting a new url
     */
    @Nullable
    Object presentUrl(@NotNull String url, @NotNull Continuation<? super Unit> continuation);

}
