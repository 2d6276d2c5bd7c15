/*
 * Shows one DraraTix presentation launched by DraraTixAdapter.showRewardedVideo. onCreate fetches
 * the adapter singleton, shows the adapter's presentation with this activity as host and reports
 * the ad opened. DraraTix results return through onActivityResult, which dispatches them to the
 * four listener methods below. Each of those reports to the rewarded-video manager, marks the
 * video unavailable, reports an availability change when the helper's return value calls for it,
 * and then finishes. Only a completed offer reports a reward, and exceptions while reporting are
 * swallowed so finish still runs.
 */
package com.ironsource.adapters.draratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.model.Placement;

/**
 * Host activity for one DraraTix presentation; it forwards the outcome to the rewarded-video
 * listener and then finishes.
 */
public class MediationHMXActivity extends Activity implements DraraTixHelper.DraraTixListener {

    private final String TAG = this.getClass().getSimpleName();
    private DraraTixAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //contract where we'll communicate with DraraTixAdapter
        adapter = DraraTixAdapter.getInstance();

        // A null adapter means startAdapter never ran; the error is logged at level 3 and nothing
        // is shown.
        if(adapter == null) {
            IronSourceLoggerManager.getLogger().
                    log(IronSourceLogger.IronSourceTag.NATIVE, TAG + ":onCreate()" + ":Please initialize DraraTixAdapter first",
                            3);
            finish();
            return;
        }
        // When launched from showRewardedVideo the presentation already exists, because that
        // method creates it before starting this activity.
        adapter.getMxPresentation().show(this);
        adapter.getRewardedVideoManager().onRewardedVideoAdOpened(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DraraTix results arrive here and are sent to this listener's offer callbacks.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onOfferCompleted", 1);
        try {
            // The placement comes from the name showRewardedVideo stored before launch.
            Placement placement = adapter.getPlacement();
            // The reward is reported before the close.
            adapter.getRewardedVideoManager().onRewardedVideoAdRewarded(placement, adapter);
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            boolean shouldReportAvailabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);
            if (shouldReportAvailabilityChanged && adapter.getRewardedVideoManager() != null) {
                adapter.getRewardedVideoManager().onRewardedVideoAvailabilityChanged(adapter.getRewardedVideoHelper().isVideoAvailable(), adapter);
            }
        } catch (Exception ignored) {
        }
        // finish sits outside the try, so the activity closes even when reporting throws.
        finish();
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onOfferCancelled", 1);

        try {
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            boolean shouldReportAvailabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);
            if (shouldReportAvailabilityChanged && adapter.getRewardedVideoManager() != null) {
                adapter.getRewardedVideoManager().onRewardedVideoAvailabilityChanged(adapter.getRewardedVideoHelper().isVideoAvailable(), adapter);
            }
        } catch (Exception ignored) {
        }
        finish();
    }

    @Override
    public void onNoContentAvailable() {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onNoContentAvailable", 1);

        try {
            // Unlike the other callbacks, availability is cleared before the close is reported,
            // and the change is sent as false directly rather than read back from the helper.
            boolean shouldReportAvailabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            if (shouldReportAvailabilityChanged) {
                adapter.getRewardedVideoManager().onRewardedVideoAvailabilityChanged(false, adapter);
            }
        } catch (Exception ignored) {
        }
        finish();
    }

    @Override
    public void onUserOptedOut() {
        IronSourceLoggerManager.getLogger().log(IronSourceLogger.IronSourceTag.INTERNAL, "onUserOptedOut", 1);
        // Opting out reports the close and availability change to the listener, as a cancel does.
        try {
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            boolean shouldReportAvailabilityChanged = adapter.getRewardedVideoHelper().setVideoAvailability(false);
            if (shouldReportAvailabilityChanged && adapter.getRewardedVideoManager() != null) {
                adapter.getRewardedVideoManager().onRewardedVideoAvailabilityChanged(adapter.getRewardedVideoHelper().isVideoAvailable(), adapter);
            }
        } catch (Exception ignored) {
        }
        finish();
    }
}
