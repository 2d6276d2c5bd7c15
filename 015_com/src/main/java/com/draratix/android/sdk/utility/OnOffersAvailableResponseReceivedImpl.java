package com.draratix.android.sdk.utility;

/**
 * Deprecated version for support of OnOffersAvailableResponseReceivedListener.
 *
 * @deprecated Use OnOffersAvailableResponseImpl
 */
@Deprecated
public class OnOffersAvailableResponseReceivedImpl extends OnOffersAvailableBaseImpl {
    /**
     * Constructor.
     *
     * @param listener - the listener to call.
     */
    public OnOffersAvailableResponseReceivedImpl(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.assertRunningOnMainThread();
        this.listener = listener;
    }


    @Override
    public void onError(int statusCode, Exception exception) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onError");
        ((OfferHolder.OnOffersAvailableResponseReceivedListener) listener).onError(statusCode);
    }
}
