package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * Interface definition for a callback to be invoked when a
 * response is received.
 */
public interface OnOffersAvailableBaseListener {
    /**
     * Called when the offers are available.
     */
    void onOffersAvailable(OffersAvailableResponse offersAvailableResponse);

    /**
     * Called when the offers are not available.
     */
    void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse);
}
