package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.OfferHolder;

import java.util.List;

/**
 * Handles preparing and presenting a DraraTix video as a full screen interstitial
 */
public class DraraTixPresentation {

    /*
     * Flag that handles if there is a video ready to be displayed or not. If there
     * is a video ready, then this will be true. This is kept regardless of the current
     * state of this controller's enabled flag. That state is used solely to disable temporarily
     * to prevent show() from taking effect until a previous display is closed.
     */

    private boolean _canDisplay;
    /*
     * This flag is to prevent double taps while the video is being prepared and rendered. This
     * will be reset when the result of the DraraTix activity is processed.
     */

    private boolean _enabled = true;
    /*
     * Rewards passed along when requesting offers.
     */

    private List<DraraTixReward> _rewards = null;

    /**
     * Allows the developer to set rewards for this presentation. They are passed along
     * when the offers are requested in prepare().
     * @param rewards
     */
    public void setRewards(List<DraraTixReward> rewards) {
        _rewards = rewards;
    }

    /**
     * Requests offers for this presentation. The specified listener will receive the same
     * callbacks that the OfferHolder listener gets.
     * @param listener sub-call through of the listener that the OfferHolder will use to load the video
     */
    public void prepare(final OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        // Passes _rewards as it is when prepare is called; later setRewards calls do not affect a
        // request already made.
        OfferHolder.getInstance().requestOffers(new OfferHolder.OnOffersAvailableResponseReceivedListener() {

            @Override
            public void onOffersAvailable(OffersAvailableResponse response) {
                // Each callback unregisters the wrapper, so the caller's listener receives at most
                // one result per prepare call.
                OfferHolder.getInstance().unregisterForOffers(this);
                 _canDisplay = true;
                listener.onOffersAvailable(response);
            }

            @Override
            public void onError(int errorCode) {
                OfferHolder.getInstance().unregisterForOffers(this);
                _canDisplay = false;
                listener.onError(errorCode);
            }

            @Override
            public void onNoOffersAvailable(OffersAvailableResponse response) {
                OfferHolder.getInstance().unregisterForOffers(this);
                _canDisplay = false;
                listener.onNoOffersAvailable(response);
            }

        }, false, _rewards);
    }

    /**
     * This starts the full screen interstitial and operates like the basic splash screen implementation
     * @param context that the controller should use to start the view
     */
    public void show(Context context) {
        // Both flags are needed: _canDisplay is set by prepare, and _enabled blocks repeat taps.
        if (_canDisplay && _enabled) {
            _enabled = false;
            // processActivityResult re-enables this presentation once the DraraTix activity returns;
            // if that is never called, show stays blocked.
            DraraTixHelper.presentationsToEnable.add(this);
            DraraTixViewUtilities.handleTransition(context, null);
        }
    }

    /**
     * @return whether this presentation is enabled. It is disabled while showing to prevent casual double clicking.
     */
    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
}
