package com.draratix.android.sdk.utility;

/**
 * Holds only the deprecated listener type, which reports errors by status code alone.
 */
public class OfferHolder {

    /**
     * Interface definition for a callback that reports errors by status code only.
     *
     * @deprecated Use OnOffersAvailableResponseListener instead.
     */
    @Deprecated
    public interface OnOffersAvailableResponseReceivedListener extends OnOffersAvailableBaseListener {
        void onError(int statusCode);
    }

}
