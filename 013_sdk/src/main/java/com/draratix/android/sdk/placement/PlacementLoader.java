package com.draratix.android.sdk.placement;

import com.draratix.android.sdk.bidding.BiddingCallbacks;

/**
 * Defines APIs required for loading and clearing placements
 *
 */
public interface PlacementLoader extends BiddingCallbacks {
    /**
     * Loads the given placement.
     *
     * @param placementName The pid of the the desired ad placement.
     * @param biddingCoroutine the coroutine for the load
     *
     * @return Whether of not the attempt to load was successful
     */
    Object loadPlacement(String placementName, PlacementLoadCoroutine biddingCoroutine);

    /**
     * Determines whether or not there is a valid ad loaded for the given placement.
     *
     * @param placementName The pid of the the desired ad placement.
     *
     * @return Whether or not there is a valid ad loaded.
     *
     */
    boolean isPlacementLoaded(String placementName);

    /**
     * Clears the loaded ad for the given placement.
     *
     * @param placementName The pid of the desired ad placement.
     */
    void clearPlacement(String placementName);
}
