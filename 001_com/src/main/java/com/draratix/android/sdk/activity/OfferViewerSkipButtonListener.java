/*
 * On a skip tap, sends the tracker's skips through access$1500, runs access$1600 and marks the
 * offer finished with false. Natural completion passes true instead.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class OfferViewerSkipButtonListener implements View.OnClickListener {
    final OfferViewerActivity activity;

    OfferViewerSkipButtonListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        OfferViewerActivity.access$1500(this.activity, this.activity.tracker.getSkips());
        OfferViewerActivity.access$1600(this.activity);
        this.activity.setOfferFinished(false);
    }
}
