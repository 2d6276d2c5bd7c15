/*
 * Declares the contract for holding offers. Callers register or unregister listeners, add required
 * key/value information, and request offers for a user, optionally with page and campaign ids,
 * reward items and a listener. They then read back the current offers and rewards. The onSuccess
 * and onFailure methods are where an HTTP response or a failure status is delivered.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.Response;

import java.util.List;

public interface OfferHolder {
    void addToRequiredInformation(String key, String value);

    void requestOffers(String userId);

    void requestOffers(OnOffersAvailableBaseImpl listener, String userId);

    void requestOffers(String userId, String pageId, String campaignId);

    void requestOffers(OnOffersAvailableBaseImpl listener, List<DraraTixReward> items, String userId);

    void requestOffers(String userId, String pageId, String campaignId,
                       OnOffersAvailableBaseImpl listener, List<DraraTixReward> items);

    OffersAvailableResponse getCurrentOffers();

    List<DraraTixReward> getCurrentRewards();

    String getOfferImpressionString(Offer o);

    void offerHasBeenShown();

    void onSuccess(OffersAvailableResponse o,
                   com.squareup.okhttp.Response response);

    void onFailure(int failureStatusCode, Exception e);

    void unregisterForOffers(OnOffersAvailableBaseImpl listener);

    void registerForOffers(OnOffersAvailableBaseImpl listener);

    void reset();

    /**
     * Deprecated listener whose error callback carries only an error type and no exception;
     * OnOffersAvailableResponseReceivedImpl adapts the base listener's onError(int, Exception) to
     * it.
     */
    @Deprecated
    interface OnOffersAvailableResponseReceivedListener extends OnOffersAvailableBaseListener {
        void onError(int errorType);
    }
}
