package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OnCanShowAdImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseReceivedImpl;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Public entry point for preparing and showing an offer; prepare must run before show.
 */
public class DraraTixPresentation {
    /**
     * Allows one show per instance; it is never set back to true, so a new instance is needed for
     * a later show.
     */
    protected boolean canShow = true;
    private List<DraraTixReward> rewards = null;
    private OnOffersAvailableBaseImpl offersListener;
    /**
     * Set by DraraTixHelper.processActivityResult once the shown offer's result has arrived.
     */
    boolean offerResultReceived;

    /**
     * Assign the rewards list to this DraraTixPresentation.
     *
     * @param newRewards the list of rewards available to a user.
     */
    public void setRewards(List<DraraTixReward> newRewards) {
        Utils.checkRunningOnMainThread();
        rewards = newRewards;
    }

    /**
     * Initialize DraraTixPresentation with an inventory check. Always call prepare before you
     * call show.
     *
     * @param listener Used to receive offersAvailable and others
     */
    public void prepare(OnOffersAvailableResponseListener listener) {
        Utils.checkRunningOnMainThread();
        if (Utils.isBuildVersionUnsupported()) {
            if (listener != null) {
                DraraTixLog.d("No offers available because DraraTix SDK supports api 19 and above.");
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
            return;
        }
        // When the helper is missing it is reinitialized if a context exists, but this request
        // still fails; the listener must not be null here.
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null.");
            Context context = AppHolder.getContext();
            if (context != null) {
                DraraTixHelper.reinitialize(context);
            }
            listener.onError(0, new Exception("Request failed because DraraTixHelper had to be reinitialized"));
            return;
        }

        // Clears logged messages so each prepare starts with a fresh log.
        DraraTixLog.INSTANCE.resetLoggedMessages();
        DraraTixLog.d("Prepare called.");

        offersListener = new OnOffersAvailableResponseImpl(listener);
        // The listener wrapper is kept in a field so it lives while the request is pending.
        DependencyHolder.getInstance().offerHolder.requestOffers(offersListener, rewards, "inventoryCheck");
    }

    /**
     * Initialize DraraTixPresentation with an inventory check. Always call prepare before you
     * call show
     *
     * @param listener listener used to receive callbacks regarding the call to the API
     */
    @Deprecated
    public void prepare(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.checkRunningOnMainThread();
        if (Utils.isBuildVersionUnsupported()) {
            if (listener != null) {
                DraraTixLog.d("No offers available because DraraTix SDK supports api 19 and above.");
                listener.onNoOffersAvailable(new OffersAvailableResponse());
            }
            return;
        }
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null. Reinitializing DraraTixHelper.");
            Context context = AppHolder.getContext();
            if (context != null) {
                DraraTixHelper.reinitialize(context);
            }
            // Deprecated listener gets only the error code, unlike the other prepare.
            listener.onError(0);
            return;
        }

        DraraTixLog.INSTANCE.resetLoggedMessages();
        offersListener = new OnOffersAvailableResponseReceivedImpl(listener);
        DependencyHolder.getInstance().offerHolder.requestOffers(offersListener, rewards, "inventoryCheck");
    }

    /**
     * present the offer after prepare has been called. If no offer is available, a
     * "No offers available" warning is logged.
     *
     * @param activity a non null reference to an activity is required to create a new activity on
     *                 top of it
     */
    public void show(Activity activity) {
        Utils.checkRunningOnMainThread();
        DraraTixLog.d("show method called.");

        // Reinitializing does not show anything; the caller must prepare and show again.
        if (DraraTixHelper.getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null. Reinitializing DraraTixHelper.");
            DraraTixHelper.reinitialize(activity);
            return;
        }

        if (DependencyHolder.getInstance().offerHolder.isOfferAvailable() && canShow) {
            DraraTixLog.d("show");
            canShow = false;
            // Weak reference so the helper can reach this presentation without keeping it alive.
            DraraTixHelper.currentPresentation = new WeakReference<>(this);

            DependencyHolder.getInstance().apiHelper.sendTrackImpression("offerImpressionAttempt", null, null, 0, 0, 0, 0);
            DraraTixViewUtilities.handleTransition(activity, null, false);
            return;
        }

        // Nothing is logged for a second show after one already succeeded.
        if (DependencyHolder.getInstance().offerHolder.isOfferAvailable() == false && canShow) {
            DraraTixLog.w("No offers available");
        }

    }

    public void canShowAd(DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
        Utils.assertRunningOnMainThread();
        DependencyHolder.getInstance().offerHolder.canShowAd(new OnCanShowAdImpl(onCanShowAdListener));
    }

}
