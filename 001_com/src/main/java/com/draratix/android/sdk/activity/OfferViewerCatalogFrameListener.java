/*
 * Receives the result of the player request for an offer and stores what the activity needs for
 * playback: the VAST URL, plus the viewing id, duration-update probability and token from the
 * trampoline. If the request fails or returns no URL, the listener calls the activity's error
 * handling and logs the offer id instead.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

final class OfferViewerCatalogFrameListener implements PlayerRequestTask.PlayerRequestTaskListener {
    final Offer offer;
    final OfferViewerActivity activity;

    OfferViewerCatalogFrameListener(OfferViewerActivity activity, Offer offer) {
        this.activity = activity;
        this.offer = offer;
    }

    public final void onComplete(boolean success, String vastURLString, Trampoline trampoline) {
        Utils.assertRunningOnMainThread();
        // A request that succeeds but returns a null URL is still treated as an error, and in
        // either error case the trampoline is never read.
        if (!success || vastURLString == null) {
            this.activity.handleError();
            DraraTixLog.e("Error with call to catalog frame for vast with offer id: " + this.offer.getId());
            return;
        }
        this.activity.vastUrl = vastURLString;
        // The numeric viewing id is stored as a string, so 42 becomes "42". The learn-more
        // listener logs an error if this field is still null when the button is tapped.
        this.activity.viewingId = Integer.toString(trampoline.getViewingId());
        this.activity.probabilityOfDurationUpdate = trampoline.getProbabilityOfDurationUpdate();
        this.activity.token = trampoline.getToken();
    }
}
