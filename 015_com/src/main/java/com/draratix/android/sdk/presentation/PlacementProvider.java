package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.placement.Placement;

import org.jetbrains.annotations.NotNull;

/**
 * Provides an Ad [Placement] by name.
 */
public interface PlacementProvider {

    /**
     * Never returns null, so callers need no null check on the result.
     */
    @NotNull
    Placement getPlacement(@NotNull String placementName);

}
