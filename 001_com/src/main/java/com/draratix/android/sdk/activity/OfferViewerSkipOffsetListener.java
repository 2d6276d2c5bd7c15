/*
 * When the skip controller reports that its offset has been reached, tells the duration widget to
 * show its close button, passing false.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.graphics.DraraTixSkipController;

final class OfferViewerSkipOffsetListener implements DraraTixSkipController.Listener {
    final OfferViewerActivity activity;

    OfferViewerSkipOffsetListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onSkipOffsetReached() {
        this.activity.durationWidget.showCloseButton(false);
    }
}
