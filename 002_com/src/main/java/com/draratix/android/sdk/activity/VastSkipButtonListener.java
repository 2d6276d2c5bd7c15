/*
 * Handles the skip button: it reports the skip tracking URLs, calls access$1400 and then calls
 * setFinished(false). The completion path passes true, and no isFinished check guards this one.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastSkipButtonListener implements View.OnClickListener {
    final DraraTixVastViewController controller;

    VastSkipButtonListener(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    public final void onClick(View view) {

        DraraTixVastViewController.access$1300(controller, controller.tracking.skips);
        DraraTixVastViewController.access$1400(controller);
        controller.setFinished(false);
    }
}
