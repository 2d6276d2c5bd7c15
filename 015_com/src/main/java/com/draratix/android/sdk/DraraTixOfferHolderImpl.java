/*
 * Keeps the most recent offers response and an "offers available" flag for the SDK, and fetches
 * new offers through the shared ApiHelper. Every requestOffers overload ends in the seven-argument
 * version, which passes this object as the completion callback. onSuccess or onFailure then
 * updates the stored response, the flag and the cache timestamp, and notifies the listeners.
 * canShowAd answers from that cache while it is fresh and otherwise starts an "inventoryCheck"
 * request whose result arrives through onSuccess or onFailure. offerHasBeenShown empties the
 * cache, so the next check asks the server again. Nearly every method first asserts that it runs
 * on the main thread.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

public class DraraTixOfferHolderImpl implements ApiHelper.OnComplete<OffersAvailableResponse>, DraraTixOfferHolder {

    /**
     * Extra key/value pairs sent with the next request; a copy is sent, and the map is emptied
     * only after a successful response, so after a failure the pairs stay for a retry.
     */
    private final Map<String, String> requiredInformation = new HashMap<String, String>(3);
    /**
     * Milliseconds at the last success; 0 marks the cache as invalid, and cacheInventoryTimeValid
     * depends on that.
     */
    long cacheTimestamp;
    int cacheTimeoutMs;
    boolean offersAvailable;
    private boolean canShowAdRequested;
    OffersAvailableResponse offersResponse;

    DraraTixOfferHolderImpl() {
    }

    @Override
    public void addToRequiredInformation(String key, String value) {
        Utils.assertRunningOnMainThread();
        requiredInformation.put(key, value);
    }

    @Override
    public void requestOffers(String requestContext) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestContext, null, null, null, null,
                null);
    }

    @Override
    public void requestOffers(String requestContext,
                              OnCanShowAdListener onCanShowAdListener) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestContext, null, null, null, null,
                onCanShowAdListener);
    }

    @Override
    public void requestOffersFromPrequal(OnOffersAvailableBaseImpl onOffersAvailableListener,
                                         String requestContext,
                                         OffersAvailableResponse offersResponse) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestContext, null, null, onOffersAvailableListener, null,
                null, offersResponse);
    }

    @Override
    public void requestOffers(String requestContext,
                              String offerId,
                              String viewingId) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestContext, offerId, viewingId, null, null,
                null);
    }

    @Override
    public void requestOffers(
            final OnOffersAvailableBaseImpl onOffersAvailableListener,
            List<DraraTixReward> rewards,
            final String requestContext) {
        Utils.assertRunningOnMainThread();
        requestOffers(requestContext, null, null, onOffersAvailableListener, rewards,
                null);
    }

    @Override
    public void requestOffers(final String requestContext,
                              String offerId,
                              String viewingId,
                              final OnOffersAvailableBaseImpl onOffersAvailableListener,
                              List<DraraTixReward> rewards,
                              OnCanShowAdListener onCanShowAdListener) {
        Utils.assertRunningOnMainThread();
        // Passes the stored response, so a reward token from the previous answer can be relayed
        // with the new request.
        requestOffers(requestContext, offerId, viewingId, onOffersAvailableListener, rewards, onCanShowAdListener, offersResponse);
    }

    @Override
    public void requestOffers(final String requestContext,
                              String offerId,
                              String viewingId,
                              OnOffersAvailableBaseImpl onOffersAvailableListener,
                              List<DraraTixReward> rewards,
                              OnCanShowAdListener onCanShowAdListener, OffersAvailableResponse offersResponse) {
        Utils.assertRunningOnMainThread();
        if (rewards == null) {
            // A null list falls back to the helper's global rewards list; an empty list is sent as
            // it is.
            rewards = DraraTixHelper.getInstance().getRewardsList();
        }
        // While preloaded offers are still loading, the request is dropped and no listener is
        // called at all.
        if (DependencyHolder.getInstance().cacheManager.getOfferCacheMap() == null) {
            DraraTixLog.d("Preloaded offers has not finished loading yet");
            return;
        }
        if (onOffersAvailableListener == null) {
            // Ensures that onSuccess and onFailure always get a listener; the default one only
            // logs errors.
            onOffersAvailableListener = new OnOffersAvailableBaseImpl() {
                @Override
                public void onError(int errorStatus, Exception exception) {
                    DraraTixLog.e("Error in offers available request with context: " + requestContext, exception);
                }
            };
        }
        String rewardToken = null;
        // The reward token is forwarded only when the earlier offer sets relayPromiseToken.
        if (offersResponse != null && offersResponse.getOffer() != null && offersResponse.getOffer().relayPromiseToken) {
            rewardToken = offersResponse.getOffer().getRewardToken();
        }
        DependencyHolder.getInstance().apiHelper.requestOffers(cloneRequiredInformation(), rewards,
                requestContext,
                offerId,
                viewingId,
                rewardToken,
                this,
                onOffersAvailableListener,
                onCanShowAdListener);
    }

    @Override
    public OffersAvailableResponse getCurrentOffers() {
        Utils.assertRunningOnMainThread();
        return offersResponse;
    }

    @Override
    public void offerHasBeenShown() {
        Utils.assertRunningOnMainThread();
        // Make sure as soon as we have shown an offer we no longer report we have offers available
        offersResponse = null;
        offersAvailable = false;
        cacheTimestamp = 0L;
    }

    //region ApiHelper.OnComplete

    @Override
    public void onSuccess(OffersAvailableResponse response,
                          Response okResponse,
                          OnOffersAvailableBaseImpl onOffersAvailableListener,
                          OnCanShowAdListener onCanShowAdListener) {

        Utils.assertRunningOnMainThread();
        offersResponse = response;
        // The pairs were already sent as a copy, so clearing them here makes the next request
        // start empty.
        requiredInformation.clear();
        cacheTimestamp = System.currentTimeMillis();
        List requiredInfo = offersResponse.requiredInformation;
        // && binds tighter than ||, so offers count as available when either the offers list or
        // the requiredInformation list is non-empty.
        offersAvailable = offersResponse.offers != null && offersResponse.offers.size() > 0
                || requiredInfo != null && requiredInfo.size() > 0;
        if(offersResponse.getOffer() != null && offersResponse.getOffer().getTransactionId() == null) {
            // An offer without a transaction id gets a random UUID, so later calls that read it
            // never see null.
            offersResponse.getOffer().setTransactionId(UUID.randomUUID().toString());
        }
        if (onOffersAvailableListener != null) {
            if (offersAvailable) {
                Offer availableOffer = offersResponse.getOffer();
                // The offer is preloaded into a WebView only when it is MRAID, has a preload URL
                // and a positive webview timeout; in every other case any earlier preloaded
                // WebView is cleared.
                if(availableOffer != null && availableOffer.type.equals("mraid") && availableOffer.preloadPlayerUrl != null && availableOffer.webviewTimeout > 0) {
                    DependencyHolder.getInstance().mraidPreloadManager.preloadMraidOffer(availableOffer, DraraTixHelper.getContext(),
                            com.draratix.android.sdk.activity.DependencyHolder.getInstance().getWebView(DraraTixHelper.getContext()));
                } else {
                    DependencyHolder.getInstance().mraidPreloadManager.clearPreloadedMraidOffer(false);
                }
                onOffersAvailableListener.onOffersAvailable(offersResponse);
            } else {
                onOffersAvailableListener.onNoOffersAvailable(offersResponse);
            }
        }
        // canShowAdRequested is set only by canShowAd and is never reset here, so once canShowAd
        // has been called, every later response also reaches the can-show listener, if one was
        // passed.
        if (canShowAdRequested && onCanShowAdListener != null) {
            onCanShowAdListener.onCanShowAd(offersAvailable);
        }

        List offersToPreload = offersResponse.offersToPreload;
        if (offersToPreload!= null && offersToPreload.size() > 0) {
            DependencyHolder.getInstance().cacheManager.handleOffersToPreloadDirective(offersToPreload);
        }
        // Seconds are converted to ms here, after the listeners have run, so during those
        // callbacks the previous timeout is still in effect. Example: 30 gives 30000.
        cacheTimeoutMs = offersResponse.inventoryCacheTimeoutInSecs * 1000;
        DraraTixViewUtilities.preloadRequiredImages(response);
    }

    @Override
    public void onFailure(int responseCode,
                          Exception e,
                          OnOffersAvailableBaseImpl onOffersAvailableListener,
                          OnCanShowAdListener onCanShowAdListener) {

        Utils.assertRunningOnMainThread();
        DraraTixLog.e("Failed to receive offer: " + e.getMessage());
        offersResponse = null;
        offersAvailable = false;
        onOffersAvailableListener.onError(responseCode, e);
        if (canShowAdRequested && onCanShowAdListener != null) {
            onCanShowAdListener.onCanShowAd(false);
        }
    }

    //endregion ApiHelper.OnComplete

    @Override
    public HashMap<String, String> cloneRequiredInformation() {
        Utils.assertRunningOnMainThread();
        // A key-by-key copy, so clearing or adding to requiredInformation later does not change a
        // request that is already in flight.
        final HashMap<String, String> clone = new HashMap<String, String>(requiredInformation.size());
        for (final String key : requiredInformation.keySet()) {
            clone.put(key, requiredInformation.get(key));
        }
        return clone;
    }

    @Override
    public boolean cacheInventoryTimeValid() {
        Utils.assertRunningOnMainThread();
        // For example, with cacheTimeoutMs 30000 a success 20000 ms ago is valid and one 31000 ms
        // ago is not. A timestamp of 0 is never valid.
        if (cacheTimestamp > 0 && (System.currentTimeMillis() - cacheTimestamp) <= cacheTimeoutMs) {
            return true;
        }
        return false;
    }

    @Override
    public void resetCacheTimeout() {
        cacheTimestamp = 0;
    }

    @Override
    public void canShowAd(final OnCanShowAdListener onCanShowAdListener) {
        Utils.assertRunningOnMainThread();
        // Set before the API-level check, so later responses report to the can-show listener even
        // if this call returns early.
        canShowAdRequested = true;
        if (Utils.isBuildVersionUnsupported()) {
            DraraTixLog.v("Request failed because DraraTix SDK supports api 19 and above.");
            onCanShowAdListener.onCanShowAd(false);
            return;
        }
        if (cacheInventoryTimeValid()) {
            onCanShowAdListener.onCanShowAd(offersAvailable);
        } else {
            // The stale cache is cleared first, so isOfferAvailable reports false until the new
            // response arrives.
            cacheTimestamp = 0;
            offersAvailable = false;
            // The answer comes back later through onSuccess or onFailure, because
            // canShowAdRequested is now true.
            requestOffers("inventoryCheck", onCanShowAdListener);
        }
    }

    @Override
    public boolean isOfferAvailable() {
        Utils.assertRunningOnMainThread();
        return offersAvailable;
    }

    @Override
    public boolean isCanShowAdInitiated() {
        Utils.assertRunningOnMainThread();
        return canShowAdRequested;
    }
}
