/*
 * Keeps the single process-wide offer state. It builds offer requests from the caller's rewards
 * and the queued required information, sends them through ApiHelper with itself as the callback,
 * and passes the result to the registered offer listeners and can-show-ad listeners. requestOffers
 * drops the previous response and sets requestInProgress, which blocks further requests until
 * onSuccess or onFailure clears it. canShowAd reuses the last answer while the inventory cache
 * timestamp is fresh; otherwise it starts an inventoryCheck request, whose result reaches the
 * can-show-ad listeners through notifyCanShowAdListeners. Every public method except
 * registerForCanShowAdListener asserts that it runs on the main thread, and no field is
 * synchronized.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.ImmutableList;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts both as the OfferHolder API and as the OnComplete callback handed to ApiHelper, so network
 * results land directly in onSuccess and onFailure.
 */
public class DraraTixOfferHolder implements IApiHelper.OnComplete<OffersAvailableResponse>, OfferHolder {

    /**
     * Last successful response. It is null until onSuccess runs, and it is set back to null when a
     * new request starts or when offerHasBeenShown is called.
     */
    private OffersAvailableResponse offersResponse;

    /**
     * Created lazily by getInstance; reset() sets it back to null so that the next getInstance
     * builds a fresh holder.
     */
    private static DraraTixOfferHolder instance = null;

    /**
     * Set when a request is sent and cleared by onSuccess or onFailure; while it is true,
     * requestOffers calls are ignored.
     */
    private boolean requestInProgress;

    private DraraTixHelper helper = null;
    /**
     * Listeners notified of every response. registerForOffers keeps duplicates out, and listeners
     * stay registered after notification until unregisterForOffers removes them.
     */
    private final List<OnOffersAvailableBaseImpl> offerListeners = new ArrayList<OnOffersAvailableBaseImpl>();
    private final List<OnCanShowAdListener> canShowAdListeners = new ArrayList<OnCanShowAdListener>();
    /**
     * Rewards of the latest request that got past the in-progress check; when null, the helper's
     * reward list is sent instead.
     */
    private List<DraraTixReward> rewards = null;
    /**
     * Becomes true on the first canShowAd call and is not cleared in this class. Until then,
     * onSuccess records no cache timestamp and notifyCanShowAdListeners skips its listeners.
     */
    private boolean canShowAdInitiated;
    /**
     * True when the last response carried at least one available offer or at least one
     * required-information entry.
     */
    private boolean offerAvailable;
    /**
     * Milliseconds a response stays usable for canShowAd. It starts at 10 minutes (600000 ms) and
     * is replaced by any positive server timeout in seconds times 1000, e.g. 300 s becomes 300000
     * ms.
     */
    private int inventoryCacheTimeout = 10 * 60 * 1000;
    /**
     * Time of the response the inventory cache is based on; 0 means there is no valid cache.
     */
    private long cacheTimestamp;

    /**
     * Pairs queued by addToRequiredInformation. They are copied into the next request and cleared
     * after a successful response.
     */
    private final Map<String, String> requiredInformation = new HashMap<String, String>(3);

    /**
     * Builds the singleton on first use from the DraraTixHelper singleton. The null check itself
     * is unsynchronized, and the main-thread assertion is what orders the calls.
     */
    public static DraraTixOfferHolder getInstance() {
        Utils.assertRunningOnMainThread();

        if (instance == null) {
            DraraTixHelper helper = DraraTixHelper.getInstance();
            instance = new DraraTixOfferHolder(helper);
        }

        return instance;
    }

    private DraraTixOfferHolder(DraraTixHelper helper) {
        this.helper = helper;
    }

    // Reward methods

    @Override
    public List<DraraTixReward> getCurrentRewards() {
        // May return null when the last request that started passed no rewards.
        Utils.assertRunningOnMainThread();
        return rewards;
    }

    /**
     * Each overload below funnels into the five-argument requestOffers, passing null for whatever
     * it omits; a null provider leads to a logging-only listener being registered.
     */
    @Override
    public void requestOffers(String context) {
        Utils.assertRunningOnMainThread();

        requestOffers(context, null, null, null, null);
    }

    @Override
    public void requestOffers(OnOffersAvailableBaseImpl provider, String context) {
        Utils.assertRunningOnMainThread();

        requestOffers(context, null, null, provider, null);
    }

    @Override
    public void requestOffers(String context, String requestIdentifier, String placementTag) {
        Utils.assertRunningOnMainThread();

        requestOffers(context, requestIdentifier, placementTag, null, null);
    }

    @Override
    public void requestOffers(OnOffersAvailableBaseImpl provider, List<DraraTixReward> rewards, String context) {
        Utils.assertRunningOnMainThread();

        requestOffers(context, null, null, provider, rewards);
    }

    /**
     * When the platform is unsupported, only the provider hears an error and nothing is sent.
     * While a request is in flight, the call is dropped entirely, including its provider.
     * Otherwise it registers a listener, clears the previous result and sends the request.
     */
    @Override
    public void requestOffers(final String context, final String requestIdentifier, final String placementTag, OnOffersAvailableBaseImpl provider, final List<DraraTixReward> rewards) {
        Utils.assertRunningOnMainThread();

        if (Utils.isBuildVersionUnsupported()) {
            if (provider != null) {
                provider.onError(0, new Exception("Request failed because DraraTix SDK supports api 16 and above."));
            }
            return;
        }

        if (!requestInProgress) {
            // Rewards are stored before the preload check, so a call that returns at that check
            // still replaces the current rewards.
            this.rewards = rewards;

            // Requests wait until the offer cache map exists. Returning here registers no listener
            // and marks no request in progress, so nothing notifies the provider for this call.
            if (CacheManager.getInstance().getOfferCacheMap() == null) {
                DraraTixLog.d("Preloaded offers has not finished loading yet");
                return;
            }

            if (provider != null) {
                registerForOffers(provider);
            } else {
                // This anonymous listener only logs errors, and it stays in offerListeners after
                // the request finishes.
                registerForOffers(new OnOffersAvailableBaseImpl() {
                    @Override
                    public void onError(int httpResponseCode, Exception exception) {
                        DraraTixLog.e("Error in offers available request with context: " + context, exception);
                    }
                });
            }

            // The previous response and availability are dropped before sending, so
            // getCurrentOffers returns null while the request is pending.
            offersResponse = null;
            offerAvailable = false;

            requestInProgress = true;

            // The caller's rewards take precedence over the helper's list.
            ApiHelper.getInstance().requestOffers(this.copyRequiredInformation(), this.rewards == null ? this.helper.getRewardsList() : this.rewards, context, requestIdentifier, placementTag, this);
        }
    }

    @Override
    public OffersAvailableResponse getCurrentOffers() {
        Utils.assertRunningOnMainThread();

        return offersResponse;
    }

    /**
     * Builds "type-id" for the offer, e.g. type video and id 42 give "video-42". With a null offer
     * it falls back to the current response's only offer, but only when exactly one is available;
     * otherwise it returns null.
     */
    @Override
    public String getOfferImpressionString(Offer offerToGetImpressionThrough) {
        Utils.assertRunningOnMainThread();

        Offer offerShown;

        // Somehow we don't have an offer to show, let's get the default
        if (offerToGetImpressionThrough == null &&
                getCurrentOffers() != null &&
                getCurrentOffers().getOffersAvailable() != null &&
                getCurrentOffers().getOffersAvailable().size() == 1) {
            offerShown = getCurrentOffers().getOffersAvailable().get(0);
        } else {
            offerShown = offerToGetImpressionThrough;
        }

        if (offerShown != null) {
            StringBuilder impressionIdBuilder = new StringBuilder(offerShown.getType());
            impressionIdBuilder.append("-");
            impressionIdBuilder.append(offerShown.getId());
            return impressionIdBuilder.toString();
        }

        return null;
    }

    /**
     * Consumes the current result. Zeroing the timestamp also invalidates the inventory cache, so
     * the next canShowAd issues a new request.
     */
    @Override
    public void offerHasBeenShown() {
        Utils.assertRunningOnMainThread();

        // Kill the offer that was shown
        offersResponse = null;
        offerAvailable = false;
        cacheTimestamp = 0;
    }

    /**
     * Stores the response, then in this order: clears the queued required information, starts the
     * cache clock, handles the preload directive and the cache timeout, computes offerAvailable,
     * stamps the offer, notifies offer and can-show-ad listeners, preloads images, and only then
     * clears requestInProgress.
     */
    @Override
    public void onSuccess(OffersAvailableResponse success, final Response response) {
        Utils.assertRunningOnMainThread();
        offersResponse = success;

        // Clear the required information that was sent with the request
        requiredInformation.clear();

        // The timestamp is set only after canShowAd has been used and while no timestamp is
        // running, so a response that arrives while a cache is held does not extend that cache's
        // life.
        if (canShowAdInitiated && cacheTimestamp == 0) {
            cacheTimestamp = System.currentTimeMillis();
        }

        // Preload any offers the response asks for
        ImmutableList imagesToPreloadFromResponse = offersResponse.getOffersToPreload();
        if (imagesToPreloadFromResponse != null && imagesToPreloadFromResponse.size() > 0) {
            CacheManager.getInstance().handleOffersToPreloadDirective(imagesToPreloadFromResponse);
        }

        // A zero or negative timeout keeps the previous value.
        if (offersResponse.getInventoryCacheTimeoutInSecs() > 0) {
            inventoryCacheTimeout = offersResponse.getInventoryCacheTimeoutInSecs() * 1000;
        }

        // Check if we have an offer or required information to show
        ImmutableList requiredInformationDetails = offersResponse.getRequiredInformation();
        // && binds tighter than ||, so either a non-empty offer list or non-empty required
        // information counts as available.
        offerAvailable = offersResponse.getOffersAvailable() != null && offersResponse.getOffersAvailable().size() > 0
                || requiredInformationDetails != null && requiredInformationDetails.size() > 0;

        if (offersResponse.getOffer() != null) {
            // When present, the main offer gets a fresh random UUID as its transaction id on every
            // successful response.
            offersResponse.getOffer().setTransactionId(UUID.randomUUID().toString());
        }

        // Notify any listeners that we have offers ready
        List<OnOffersAvailableBaseImpl> currentListenersList = new ArrayList<OnOffersAvailableBaseImpl>(offerListeners);
        for (OnOffersAvailableBaseImpl listener : currentListenersList) {
            if (offerAvailable) {
                listener.onOffersAvailable(offersResponse);
            } else {
                listener.onNoOffersAvailable(offersResponse);
            }
        }

        // Notify inventory check listeners
        notifyCanShowAdListeners(offerAvailable);

        DraraTixViewUtilities.preloadImages(success);

        // The flag is cleared only after all callbacks have run, so a requestOffers call made from
        // inside a listener callback is ignored.
        requestInProgress = false;
    }

    @Override
    public void onFailure(int httpResponseCode, Exception exception) {

        Utils.assertRunningOnMainThread();
        DraraTixLog.e("Failed to receive offer: " + exception.getMessage());

        // The failure is reported to the server, together with the logged messages, before local
        // listeners hear about it.
        ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeOfferResponseFailure, "Failed to receive offer: " + exception.getMessage(), DraraTixLog.getLoggedMessages());

        offerAvailable = false;
        // Unlike onSuccess, this clears the flag before listeners run, so a listener may start a
        // new request from onError.
        requestInProgress = false;

        List<OnOffersAvailableBaseImpl> listenersList = new ArrayList<OnOffersAvailableBaseImpl>(offerListeners);

        for (OnOffersAvailableBaseImpl listener : listenersList) {
            listener.onError(httpResponseCode, exception);
        }

        notifyCanShowAdListeners(false);
    }

    /**
     * Forwards availability only once canShowAd has been called, iterating over a copy for the
     * same reason as the offer listeners.
     */
    private void notifyCanShowAdListeners(boolean offerAvailable) {
        if (canShowAdInitiated) {
            List<OnCanShowAdListener> currentListenersList = new ArrayList<OnCanShowAdListener>(canShowAdListeners);
            for (OnCanShowAdListener listener : currentListenersList) {
                listener.onCanShowAd(offerAvailable);
            }
        }
    }

    // Listener methods
    @Override
    public void unregisterForOffers(OnOffersAvailableBaseImpl offersAvailableListener) {

        Utils.assertRunningOnMainThread();

        // List.remove compares with equals, so removing a listener that is not registered does
        // nothing.
        offerListeners.remove(offersAvailableListener);

    }

    @Override
    public void registerForOffers(OnOffersAvailableBaseImpl offersAvailableListener) {

        Utils.assertRunningOnMainThread();

        // Null listeners are ignored, and a listener already present is not added twice.
        if (offersAvailableListener == null) {
            return;
        }

        if (!offerListeners.contains(offersAvailableListener)) {
            offerListeners.add(offersAvailableListener);
        }

    }

    // Ad Availability Listeners

    public void unregisterForCanShowAdListener(OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();

        canShowAdListeners.remove(listener);
    }

    public void registerForCanShowAdListener(OnCanShowAdListener listener) {
        // Ignores null and duplicates, in the same way as registerForOffers.
        if (listener == null) {
            return;
        }

        if (!canShowAdListeners.contains(listener)) {
            canShowAdListeners.add(listener);
        }
    }


    //Required Information

    @Override
    public void addToRequiredInformation(String key, String value) {
        Utils.assertRunningOnMainThread();
        // Values accumulate across calls until a successful response clears them; a repeated key
        // overwrites the earlier value.
        this.requiredInformation.put(key, value);
    }

    @Override
    public void reset() {
        Utils.assertRunningOnMainThread();
        // Only drops the static reference. This object keeps its listeners and state, and the next
        // getInstance creates a new holder.
        instance = null;
    }

    // Internal methods

    protected final HashMap<String, String> copyRequiredInformation() {
        Utils.assertRunningOnMainThread();

        // Returns a snapshot, so the map handed to ApiHelper is independent of later additions and
        // of the clear in onSuccess.
        HashMap<String, String> currentRequiredInformation = new HashMap<String, String>(this.requiredInformation.size());
        for (String key : requiredInformation.keySet()) {
            currentRequiredInformation.put(key, requiredInformation.get(key));
        }
        return currentRequiredInformation;
    }

    protected final boolean isInventoryCacheValid() {
        Utils.assertRunningOnMainThread();

        // Valid only when a timestamp is set and no more than the timeout has passed, e.g. with
        // the 10-minute default a stamp 9 minutes old is valid and one 11 minutes old is not.
        return cacheTimestamp > 0 && System.currentTimeMillis() - cacheTimestamp <= inventoryCacheTimeout;
    }

    /***************************************************************
     * Ad Availability / Inventory Checks
     **************************************************************/


    public void canShowAd(OnCanShowAdListener listener) {
        // Registers the listener first. It then answers the can-show-ad listeners at once when the
        // platform is unsupported (false) or the cache is valid (cached availability); otherwise
        // it clears the cache and requests offers.
        Utils.assertRunningOnMainThread();

        canShowAdInitiated = true;

        // Lets at least make sure we are going to call this back
        registerForCanShowAdListener(listener);

        // Don't run on < API 16
        if (Utils.isBuildVersionUnsupported()) {
            DraraTixLog.v("Request failed because DraraTix SDK supports api 16 and above.");

            // Every registered can-show-ad listener is answered, not only the one passed in.
            List<OnCanShowAdListener> listenersList = new ArrayList<OnCanShowAdListener>(canShowAdListeners);
            for (OnCanShowAdListener currentListener : listenersList) {
                currentListener.onCanShowAd(false);
            }

            return;
        }

        // Check if we still have a valid cache
        if (isInventoryCacheValid()) {
            // We have valid cache, lets use that and notify ourselves
            List<OnCanShowAdListener> listenersList = new ArrayList<OnCanShowAdListener>(canShowAdListeners);
            for (OnCanShowAdListener currentListener : listenersList) {
                currentListener.onCanShowAd(offerAvailable);
            }
        } else {
            // We don't currently have a valid offer, lets request one to see what happens
            cacheTimestamp = 0;
            offerAvailable = false;
            // If another request is already in flight, this call is dropped. The listener is
            // answered when that request completes, because canShowAdInitiated is now set.
            requestOffers("inventoryCheck");
        }
    }

    public boolean isOfferAvailable() {
        Utils.assertRunningOnMainThread();

        return offerAvailable;
    }

    public boolean isCanShowAdInitiated() {
        Utils.assertRunningOnMainThread();

        return canShowAdInitiated;
    }


    /***************************************************************
     * Inner Classes
     **************************************************************/

    /**
     * Can be added to an OnCanShowAdListener to determine when an ad has been fetched and loaded and can currently be shown
     */
    public interface OnCanShowAdListener {

        /**
         * Will be called once it is known whether an ad can be shown
         *
         * @param canShowAd true if an offer is currently ready to be shown to the user
         */
        void onCanShowAd(boolean canShowAd);

    }
}
