package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.graphics.DraraTixSkipController;

final class AClosure15 implements DraraTixSkipController.Listener {
    final OfferViewerActivity activity;

    AClosure15(OfferViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Once the skip offset is reached, the duration widget shows its close button.
     */
    public final void onSkipOffsetReached() {
        this.activity.durationWidget.showCloseButton(false);
    }
}
