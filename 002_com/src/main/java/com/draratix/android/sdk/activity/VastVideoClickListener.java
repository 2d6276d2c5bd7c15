/*
 * Forwards taps on the video to the controller's access$2500, but only while isFinished is false;
 * taps after that are ignored.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastVideoClickListener implements View.OnClickListener {
    final DraraTixVastViewController controller;

    VastVideoClickListener(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    public final void onClick(View view) {

        if (!controller.isFinished) {
            DraraTixVastViewController.access$2500(controller);
        }
    }
}
