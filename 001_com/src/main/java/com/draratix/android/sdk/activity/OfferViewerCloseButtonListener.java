/*
 * Forwards taps on the close button to the activity's close handling without looking at the tapped
 * view.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class OfferViewerCloseButtonListener implements View.OnClickListener {
    final OfferViewerActivity activity;

    OfferViewerCloseButtonListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.onCloseClicked();
    }
}
