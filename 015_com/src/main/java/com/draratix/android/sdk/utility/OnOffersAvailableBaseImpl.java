/*
 * Base for adapters that forward offer results to a wrapped listener on the main thread, logging
 * each callback; subclasses assign listener and supply onError.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

public abstract class OnOffersAvailableBaseImpl implements OnOffersAvailableBaseListener {

    protected OnOffersAvailableBaseListener listener;

    /**
     * Called when the request fails.
     */
    public abstract void onError(int statusCode, Exception exception);

    @Override
    public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onOffersAvailable");
        // When no listener was assigned, the result is only logged and then dropped.
        if (listener != null)
            listener.onOffersAvailable(offersAvailableResponse);
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onNoOffersAvailable");
        if (listener != null)
            listener.onNoOffersAvailable(offersAvailableResponse);
    }
}
