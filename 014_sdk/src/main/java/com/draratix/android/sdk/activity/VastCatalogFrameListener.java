/*
 * Receives the player request result for a VAST offer and either reports a load error or stores
 * the thank-you URL and the trampoline's tracking values on the controller.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

final class VastCatalogFrameListener implements PlayerRequestTask.PlayerRequestTaskListener {
    private final DraraTixVastViewController controller;
    private final Offer offer;

    VastCatalogFrameListener(DraraTixVastViewController vastViewController, Offer targetOffer) {
        controller = vastViewController;
        offer = targetOffer;
    }

    @Override
    public final void onComplete(boolean success, String thankYouUrl, Trampoline trampoline) {
        Utils.assertRunningOnMainThread();

        // A null thank-you URL counts as a failure even when success is true, and the early return
        // leaves every controller field unchanged.
        if (!success || thankYouUrl == null) {
            controller.handleLoadError();
            DraraTixLog.e("Error with call to catalog frame for vast with offer id: " + offer.id);
            return;
        }

        controller.thankYouUrl = thankYouUrl;
        // The viewing ID and token stored here are what the position task checks before sending
        // duration updates, and the Learn More tap sends the viewing ID.
        controller.viewingId = trampoline.viewingId;
        controller.trackingProbability = trampoline.probabilityOfDurationUpdate;
        controller.unusedText = trampoline.token;
    }
}
