package com.draratix.android.sdk.activity;

import android.view.View;

final class AClosure14 implements View.OnClickListener {
    final OfferViewerActivity activity;

    AClosure14(OfferViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates the close button tap to the activity's close handling.
     */
    public final void onClick(View v) {
        this.activity.onCloseClicked();
    }
}
