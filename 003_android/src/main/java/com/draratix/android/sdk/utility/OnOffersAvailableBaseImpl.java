/*
 * Base for one-shot offer listeners. Each callback reports if it is off the main thread, logs, and
 * unregisters this object from the DraraTixOfferHolder singleton. It then forwards the response to
 * the wrapped listener. Subclasses supply onError and set the wrapped listener.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

public abstract class OnOffersAvailableBaseImpl implements OnOffersAvailableBaseListener {

    /**
     * Set by subclass constructors; when it is null, the response is dropped after unregistering.
     */
    protected OnOffersAvailableBaseListener listener;

    @Override
    public void onOffersAvailable(OffersAvailableResponse response) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onOffersAvailable");

        // Unregistering before the wrapped listener runs means one registration yields at most one
        // delivery.
        DraraTixOfferHolder.getInstance().unregisterForOffers(this);

        if (listener != null) {
            listener.onOffersAvailable(response);
        }
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse response) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onNoOffersAvailable");

        DraraTixOfferHolder.getInstance().unregisterForOffers(this);

        if (listener != null) {
            listener.onNoOffersAvailable(response);
        }
    }

    public abstract void onError(int errorType, Exception e);
}
