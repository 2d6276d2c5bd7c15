package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages Placements.
 */
public interface PlacementManager {

    /**
     * Currently instantiated Placement Implementations
     */
    @NotNull
    Set<PlacementImpl> getPlacements();

    /**
     * Attempts to load an ad for the given placementName.
     *
     * @param placementName the placement to load
     * @param delegate the placement delegate
     */
    @Nullable
    Object loadPlacement(@NotNull String placementName, @NotNull PlacementImpl.PlacementDelegate delegate, @NotNull Continuation<? super Unit> continuation);

    /**
     * Returns the placement with the given name.
     *
     * @param placementName the placementName to retrieve
     */
    @NotNull
    Placement getPlacement(@NotNull String placementName);

    /**
     * Removes the placement with the given name.
     *
     * @param placementName the placementName to remove
     */
    void removePlacement(@NotNull String placementName);

    /**
     * Called when an ad for the placement has been loaded successfully.
     *
     * @param placementName the placementName
     * @param isLocal boolean indicating that the ad load resulted from a local placementName
     */
    @RetainMethodSignature
    void onLoadAdSuccess(@NotNull String placementName, boolean isLocal);

    /**
     * Called when loading an ad for the placement failed.
     *
     * @param status fail status
     */
    @RetainMethodSignature
    void onLoadAdFailure(@NotNull String placementName, @NotNull String status);

    /**
     * Called after a successfully presented ad has been closed.
     */
    @RetainMethodSignature
    void onAdCleared(@NotNull String placementName);

    /**
     * Called when the ad for the placement has expired.
     */
    @RetainMethodSignature
    void onAdExpired(@NotNull String placementName);

    /**
     * @return boolean indicating whether the placement is ready to be shown to a user
     */
    boolean isAvailable(@NotNull String placementName);
}
