/*
 * Handles a tap on the call-to-action button. It hides the button, info view, close button,
 * controls and video, then opens the click-through URL. It also queues a sharing request with the
 * viewing ID and reports the click tracking URLs. Taps after the controller is finished do
 * nothing.
 */
package com.draratix.android.sdk.activity;

import android.net.Uri;
import android.view.View;

import com.draratix.android.sdk.utility.CTASharingRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class VastLearnMoreListener implements View.OnClickListener {
    final DraraTixVastViewController controller;

    VastLearnMoreListener(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    public final void onClick(View view) {
        String scheme;

        if (!controller.isFinished) {
            controller.ctaButton.setVisibility( View.INVISIBLE);
            controller.infoView.setVisibility( View.INVISIBLE);
            controller.closeButton.forceVisibility( View.INVISIBLE);
            controller.hideControls();
            controller.videoView.setVisibility( View.GONE);

            // The scheme is read first so the fallback can check it. An in-app web view is added
            // only when no new activity opened the URL and the scheme is supported.
            scheme = Uri.parse(controller.clickThroughUrl).getScheme();
            if (!Utils.openUrlInNewActivity(controller.context, controller.clickThroughUrl, controller) &&
                    Utils.isSupportedUriForBrowserActivity(scheme)) {
                controller.addNewClosableWebView();
                controller.webView.loadUrl(controller.clickThroughUrl);
            }

            // A missing viewing ID is only logged; the sharing request below is still built with
            // the null value.
            if (controller.viewingId == null) {
                DraraTixLog.e("The Viewing ID was never received before the user tapped the Learn More button");
            }
            new CTASharingRequest(controller.viewingId).enqueue(new VastCtaSharingCallback(this));
            DraraTixVastViewController.access$1300(controller, controller.tracking.clicks);
        }
    }
}
