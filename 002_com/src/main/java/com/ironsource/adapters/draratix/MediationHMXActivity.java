/*
 * Displays the DraraTix presentation on its own screen and turns the result into smash callbacks.
 * On creation it looks up the adapter singleton, shows the presentation and reports the ad as
 * opened to the active smash. The result reaches one of four callbacks, and each reports close to
 * the active smash before finishing. All except opt-out also mark rewarded video unavailable on
 * every smash.
 */
package com.ironsource.adapters.draratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

/**
 * Hosts the DraraTix presentation started by showRewardedVideo and relays its outcome to the
 * adapter's smashes.
 */
public class MediationHMXActivity extends Activity implements DraraTixHelper.DraraTixListener {

    private DraraTixAdapter adapter;
    /**
     * Prefixes the log message written in onCreate.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        adapter = DraraTixAdapter.getInstance();
        // Null means startAdapter never ran in this process, so there is no presentation or smash
        // to use, and the activity closes at once.
        if (adapter == null)
        {
            IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.NATIVE, TAG + ":onCreate()" + ":Please initialize DraraTixAdapter first", 3);
            finish();
            return;
        }
        // The presentation is shown with this activity as host, and the opened event is reported
        // only after show returns.
        adapter.getMxPresentation().show(this);
        adapter.getActiveSmash().onRewardedVideoAdOpened();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DraraTix delivers the offer result through onActivityResult. processActivityResult
        // dispatches it to the callbacks below.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }

    // DraraTix Exposed methods
    @Override
    public void onOfferCompleted(Offer offer) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onOfferCompleted", 1);

        try{
            // Reward is reported before close. Any exception, including one thrown by a smash, is
            // swallowed so that finish still runs.
            adapter.getActiveSmash().onRewardedVideoAdRewarded();
            adapter.getActiveSmash().onRewardedVideoAdClosed();
            for (RewardedVideoSmashListener smash : adapter.getAllSmashes()) {
                if(smash != null)
                    smash.onRewardedVideoAvailabilityChanged(false);
            }
        }catch (Exception ex){}
        finish();
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onOfferCancelled", 1);

        try {
            // Unlike completion, no reward is reported. Availability is still cleared on every
            // smash.
            adapter.getActiveSmash().onRewardedVideoAdClosed();
            for (RewardedVideoSmashListener smash: adapter.getAllSmashes()) {
                if(smash != null)
                    smash.onRewardedVideoAvailabilityChanged(false);
            }
        }catch(Exception ex) {}

        finish();
    }

    @Override
    public void onNoContentAvailable() {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onNoContentAvailable", 1);
        try{
            // Handled like a cancellation: close, then unavailability on all smashes, then finish.
            adapter.getActiveSmash().onRewardedVideoAdClosed();
            for (RewardedVideoSmashListener smash: adapter.getAllSmashes()) {
                if(smash != null)
                    smash.onRewardedVideoAvailabilityChanged(false);
            }
        }
        catch(Exception ex) {}
        finish();
    }

    @Override
    public void onUserOptedOut() {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onUserOptedOut", 1);
        // Notifies the active smash of close and closes the activity. Availability is not changed.
        try {
            adapter.getActiveSmash().onRewardedVideoAdClosed();
        } catch (Exception ex) {}
        finish();
    }

}
