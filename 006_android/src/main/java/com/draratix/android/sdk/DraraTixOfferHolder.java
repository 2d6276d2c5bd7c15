package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;

import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Shared offer state for the SDK. Its one instance is installed into every DependencyHolder by
 * DraraTixHelper.initialize.
 */
public interface DraraTixOfferHolder {
    void addToRequiredInformation(String key, String value);

    /**
     * The session type labels the request; DraraTixHelper passes "start" at initialization and
     * "postViewRecheck" after a VAST view.
     */
    void requestOffers(String sessionType);
    void requestOffers(String sessionType, OnCanShowAdListener listener);
    void requestOffersFromPrequal(OnOffersAvailableBaseImpl onOffersAvailableBase, String sessionType, OffersAvailableResponse preloadedMraidOffer);
    void requestOffers(String inSessionType, String postViewOfferId, String viewingId);
    void requestOffers(OnOffersAvailableBaseImpl onOffersAvailableBase, List<DraraTixReward> rewards, String sessionType);

    void requestOffers(final String inSessionType, final String postViewOfferId,
                       final String viewingId, OnOffersAvailableBaseImpl OnOffersAvailableBase,
                       List<DraraTixReward> rewards, OnCanShowAdListener listener);
    void requestOffers(final String inSessionType, final String postViewOfferId,
               final String viewingId, OnOffersAvailableBaseImpl onOffersAvailableBase,
               List<DraraTixReward> rewards, OnCanShowAdListener listener, OffersAvailableResponse preloadedMraidOffer);

    OffersAvailableResponse getCurrentOffers();
    /**
     * DraraTixHelper calls this after every offer result and after a user id change, to drop the
     * offer fetched most recently.
     */
    void offerHasBeenShown();
    void onSuccess(OffersAvailableResponse offersAvailable, Response httpResponse, OnOffersAvailableBaseImpl listener, OnCanShowAdListener canShowAdlistener);
    void onFailure(int reason, Exception exception, OnOffersAvailableBaseImpl onOffersAvailableBase, OnCanShowAdListener listener);
    HashMap<String, String> cloneRequiredInformation();
    boolean cacheInventoryTimeValid();
    void resetCacheTimeout();
    void canShowAd(OnCanShowAdListener onCanShowAdListener);
    boolean isOfferAvailable();
    boolean isCanShowAdInitiated();

    /**
     * Listener that will give back the availability of an offer.
     */
    public interface OnCanShowAdListener {

        /**
         * Notifies if an offer is available.
         * @param hasOffers {@code true} if an offer is available.
         */
        void onCanShowAd(boolean hasOffers);
    }
}
