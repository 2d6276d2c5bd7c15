/*
 * Taps on the video run access$3200 on the activity, except while the activity is closing, when
 * they are ignored.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class OfferViewerVideoClickListener implements View.OnClickListener {
    final OfferViewerActivity activity;

    OfferViewerVideoClickListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (!this.activity.isClosing) {
            OfferViewerActivity.access$3200(this.activity);
        }
    }
}
