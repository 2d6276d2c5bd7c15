/*
 * Wraps another OnCanShowAdListener and passes each readiness result through unchanged after
 * asserting that it runs on the main thread.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixOfferHolder;

public class OnCanShowAdImpl implements DraraTixOfferHolder.OnCanShowAdListener {


    DraraTixOfferHolder.OnCanShowAdListener listener;

    public OnCanShowAdImpl(DraraTixOfferHolder.OnCanShowAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCanShowAd(boolean isReadyToShow) {
        Utils.assertRunningOnMainThread();
        listener.onCanShowAd(isReadyToShow);
    }

}
