package com.draratix.android.sdk;

import android.app.Activity;

import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OnCanShowAdImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseReceivedImpl;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Reusable base class for handling DraraTix presentations.
 * Allows waiting for a fill event, then showing an Offer.
 *
 */
public class DraraTixPresentation {
    /**
     * Cleared by show and restored only by processActivityResult, so a presentation shows at most
     * one offer per activity result.
     */
    private boolean enabled = true;
    private List<DraraTixReward> rewards = null;
    private OnOffersAvailableBaseImpl pendingRequest;
    private boolean canDisplay = true;

    /**
     * Set a list of DraraTixRewards that will be associated to an offer shown.
     *
     * @param rewards list of desired rewards
     */
    public void setRewards(List<DraraTixReward> rewards) {
        Utils.checkRunningOnMainThread();
        this.rewards = rewards;
    }

    /**
     * Start looking for an offer to display. The listener
     * will be called when one becomes available. At
     * that point, call show to display the offer.
     *
     * @param listener set the callback to be notified of availability.
     */
    public void prepare(OnOffersAvailableResponseListener listener) {
        Utils.checkRunningOnMainThread();
        DraraTixLog.resetLoggedMessages();
        DraraTixLog.d("Prepare called.");
        pendingRequest = new OnOffersAvailableResponseImpl(listener);
        // The rewards set on this presentation go with the request; they may be null if setRewards
        // was never called.
        DraraTixOfferHolder.getInstance().requestOffers(pendingRequest, rewards, "inventoryCheck");
    }

    /**
     * Start looking for an offer to display. The listener
     * will be called when one becomes available. At
     * that point, call show to display the offer.
     *
     * @param listener set the callback to be notified of availability.
     * @Deprecated Use prepare with the OnOffersAvailableResponseListener listener instead.
     */
    @Deprecated
    public void prepare(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.checkRunningOnMainThread();
        DraraTixLog.resetLoggedMessages();
        pendingRequest = new OnOffersAvailableResponseReceivedImpl(listener);
        // Same request as the newer prepare, wrapped for the deprecated listener type.
        DraraTixOfferHolder.getInstance().requestOffers(pendingRequest, rewards, "inventoryCheck");
    }

    /**
     * Show the offer. If no offer is currently available, nothing happens.
     *
     * @param activity reference to the calling activity.
     */
    public void show(Activity activity) {
        Utils.checkRunningOnMainThread();
        DraraTixLog.d("Show offer called.");
        // An offer is shown only when one is available and this presentation is enabled; a
        // disabled presentation logs nothing.
        if (DraraTixOfferHolder.getInstance().isOfferAvailable() && enabled && canDisplay) {
            DraraTixLog.d("show");
            enabled = false;
            // Registered so the next activity result can enable this presentation again.
            DraraTixHelper.getInstance().addPresentation(this);
            ApiHelper.getInstance().sendTrackImpression("offerImpressionAttempt", null, null, 0, 0, 0, 0);
            DraraTixViewUtilities.handleTransition(activity, null, false);
        } else if (!DraraTixOfferHolder.getInstance().isOfferAvailable() && enabled) {
            DraraTixLog.d("No offers available");
        }
    }

    /**
     * Can this presentation be shown.
     *
     * @return true of show will start an activity
     */
    public boolean isEnabled() {
        Utils.assertRunningOnMainThread();
        return enabled;
    }

    /**
     * Set is this object is enabled.
     *
     * @param enabled flag is the object shoud be enabled
     */
    public void setEnabled(boolean enabled) {
        Utils.assertRunningOnMainThread();
        this.enabled = enabled;
    }


    /**
     * This function is used to check if an ad should be shown and true or false response will be trigger upon completion
     * @param listener OnCanShowAdListener
     */
    public void canShowAd(DraraTixOfferHolder.OnCanShowAdListener listener) {
        Utils.assertRunningOnMainThread();
        // The answer arrives through the listener, not as a return value.
        DraraTixOfferHolder.getInstance().canShowAd(new OnCanShowAdImpl(listener));
    }

    /**
     * Set flag that if this object can display when show is called.
     *
     * @param canDisplay flag if the object can display
     */
    public void setCanDisplay(final boolean canDisplay) {
        Utils.assertRunningOnMainThread();
        this.canDisplay = canDisplay;
    }
}
