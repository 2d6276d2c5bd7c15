package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Network operations for offers, impressions, completions and client error reports.
 */
public interface ApiHelper {
    /**
     * The completion callback interface, called when the request completes either in
     * success or failure
     *
     * @param <T> the type of object that is returned with onSuccess
     */
    interface OnComplete<T> {
        /**
         * The callback and can-show listener are handed through unchanged, so the completion
         * handler can notify them itself.
         */
        void onSuccess(T successObject, Response response, OnOffersAvailableBaseImpl callback, DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener);
        void onFailure(int httpCode, Exception exception, OnOffersAvailableBaseImpl onOffersAvailableBase, DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener);
    }

    /**
     * Gets the DraraTix Player Request Body as a JSONObject
     * @param publisherId The Publisher ID
     * @param userId The User ID
     * @param userAgent The user agent
     * @return A JSONObject with the data
     */
    JSONObject getPlayerRequestBody(String publisherId, String userId, String userAgent);

    /**
     * Gets the DraraTix Player Request Body as a String
     * @param publisherId The Publisher ID
     * @param userId The User ID
     * @param userAgent The user agent
     * @return A JSONObject as a String
     */
    String getPlayerRequestBodyString(String publisherId, String userId, String userAgent);

    /**
     * These send calls take no completion callback, so the caller never learns whether they
     * succeeded.
     */
    void sendTrackWebViewImpression(String placementName, String userId);
    void sendTrackImpression(String offerId, String placementName, String userId, int xPos,
                             int yPos, int width, int height);
    /**
     * Completion is reported through onComplete with a Boolean payload on success.
     */
    void sendOfferCompletionRequest(String offerId, String placementName, String userId, String customData, String orientation, final OnComplete<Boolean> onComplete);
    void sendClientError(DraraTixErrorType errorMessage, String className, int lineNumber);
    /**
     * The offer callback and can-show listener are passed along to onComplete rather than called
     * here.
     */
    void requestOffers(Map<String, String> options, List<DraraTixReward> completedOfferIds, String baseURL, String placementName, String userId, String customData, OnComplete<OffersAvailableResponse> onComplete, OnOffersAvailableBaseImpl callback, DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener);
}
