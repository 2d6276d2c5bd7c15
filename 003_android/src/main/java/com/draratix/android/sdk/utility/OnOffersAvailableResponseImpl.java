/*
 * Adapts the base listener for an OnOffersAvailableResponseListener, passing both the error type
 * and the exception on error.
 */
package com.draratix.android.sdk.utility;

public class OnOffersAvailableResponseImpl extends OnOffersAvailableBaseImpl {

    public OnOffersAvailableResponseImpl(OnOffersAvailableResponseListener listener) {
        Utils.assertRunningOnMainThread();
        this.listener = listener;
    }

    @Override
    public void onError(int errorType, Exception e) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onError");
        // The cast below depends on the constructor having stored an
        // OnOffersAvailableResponseListener in listener.
        DraraTixOfferHolder.getInstance().unregisterForOffers(this);

        ((OnOffersAvailableResponseListener) listener).onError(errorType, e);
    }
}
