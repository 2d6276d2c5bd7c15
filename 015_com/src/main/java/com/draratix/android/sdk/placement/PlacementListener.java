package com.draratix.android.sdk.placement;

import androidx.annotation.Keep;

import com.draratix.android.sdk.core.DraraTixErrors;

/**
 * Allows your class to receive callbacks on the status of served Ads; it is also the listener of
 * a show and of the loaded ad's expiry.
 */
@Keep
public interface PlacementListener extends DraraTixShowListener, DraraTixPlacementExpiryListener {

    /** Called when the ad has started to show. */
    void onAdStarted(Placement placement);

    /**
     * Called when the ad has closed.
     *
     * @param finished whether the ad was finished
     */
    void onAdClosed(Placement placement, boolean finished);

    /**
     * Called when there is an error when displaying the ad to the user.
     *
     * @param error the error that occurred
     */
    void onAdDisplayError(Placement placement, DraraTixErrors error);

    /**
     * Called when an ad has been loaded and is available.
     * @param placement instance of [Placement] related to the this event.
     */
    void onAdAvailable(Placement placement);

    /**
     * Called when no ad is available.
     * @param placement instance of [Placement] related to the this event.
     */
    void onAdNotAvailable(Placement placement);

    /**
     * Called when this ad expires.
     *
     * @param placement instance of [Placement] related to the this event.
     */
    default void onAdExpired(Placement placement) {}
}
