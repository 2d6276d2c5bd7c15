/*
 * Declares the network operations the SDK relies on: requesting offers with required information,
 * rewards and placement details, sending impression tracking, building offer player URLs, and
 * reporting client errors. Offer requests report back through the generic OnComplete callback,
 * which receives either the parsed data with the HTTP response or a response code with the
 * exception. DraraTixOfferHolder implements that callback for OffersAvailableResponse.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.Response;

import java.util.List;
import java.util.Map;

public interface IApiHelper {

    /**
     * DraraTixOfferHolder passes a copy of its required information and passes itself as the
     * callback.
     */
    void requestOffers(Map<String, String> requiredInformation, List<DraraTixReward> rewards, String context, String requestIdentifier, String placementTag, OnComplete<OffersAvailableResponse> callback);

    void sendTrackImpression(String trackUrl, String campaignId, String type, int expiryCount, int width, int height, int area);

    void sendTrackWebViewImpression(String trackUrlString, String impressionId);

    String getOfferPlayerVastUrl(String userId, String offerId, String transactionId);

    String getOfferPlayerUrl(String userId, String offerId, String transactionId);

    String getOfferPlayerUrl(Map<String, String> header, Map<String, String> rewards, String userId, String offerId, String transactionId);

    void sendClientError(DraraTixErrorType errorType, String message, String logMessages);

    /**
     * Result callback for API requests; DraraTixOfferHolder expects it to be invoked on the main
     * thread.
     */
    interface OnComplete<T> {
        void onSuccess(T data, Response response);

        void onFailure(int responseCode, Exception exception);
    }
}
