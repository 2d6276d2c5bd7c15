/*
 * One-shot wrapper for a can-show-ad callback: it checks the thread, unregisters itself from the
 * DraraTixOfferHolder singleton, then passes the result to the wrapped listener.
 */
package com.draratix.android.sdk.utility;

public class OnCanShowAdImpl implements DraraTixOfferHolder.OnCanShowAdListener {

    DraraTixOfferHolder.OnCanShowAdListener canShowAdListener;

    public OnCanShowAdImpl(DraraTixOfferHolder.OnCanShowAdListener listener) {
        canShowAdListener = listener;
    }

    @Override
    public void onCanShowAd(boolean canShowAd) {
        Utils.assertRunningOnMainThread();

        // Unregistering before forwarding means this wrapper handles at most one result per
        // registration.
        DraraTixOfferHolder.getInstance().unregisterForCanShowAdListener(this);

        canShowAdListener.onCanShowAd(canShowAd);
    }
}
