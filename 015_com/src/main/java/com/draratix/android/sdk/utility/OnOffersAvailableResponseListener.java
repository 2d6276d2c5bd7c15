package com.draratix.android.sdk.utility;

/**
 * Interface definition for a callback that also reports errors
 * with their status code and exception.
 */
public interface OnOffersAvailableResponseListener extends OnOffersAvailableBaseListener {
    /**
     * Adds the exception to the error report, unlike the deprecated status-only listener.
     */
    void onError(int statusCode, Exception exception);
}
