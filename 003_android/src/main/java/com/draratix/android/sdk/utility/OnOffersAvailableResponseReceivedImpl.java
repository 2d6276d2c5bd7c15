/*
 * Deprecated adapter that delivers offer results to an OnOffersAvailableResponseReceivedListener;
 * on error it forwards only the error type and drops the exception.
 */
package com.draratix.android.sdk.utility;

@Deprecated
public class OnOffersAvailableResponseReceivedImpl extends OnOffersAvailableBaseImpl {

    public OnOffersAvailableResponseReceivedImpl(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.assertRunningOnMainThread();
        this.listener = listener;
    }

    @Override
    public void onError(int errorType, Exception e) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onError");
        DraraTixOfferHolder.getInstance().unregisterForOffers(this);

        ((OfferHolder.OnOffersAvailableResponseReceivedListener) listener).onError(errorType);
    }
}
