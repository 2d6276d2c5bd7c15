/*
 * Declares the operations DraraTixHelper implements: showing an offer, requesting offers through a
 * listener, setting rewards, and reporting the Android ID and free internal storage.
 */
package com.draratix.android.sdk;

import android.app.Activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;

/**
 * Public operations of the DraraTix helper.
 */
public interface DraraTixHelperInterface {
    void displayOffer(final Activity activity, Offer offer);
    void getOffers(final OnOffersAvailableResponseListener listener);
    /**
     * In DraraTixHelper a null array is ignored, so the previously set rewards stay in place.
     */
    void setRewards(DraraTixReward[] rewards);
    String getAndroidId();
    long getInternalStorageFreeSpace();
}
