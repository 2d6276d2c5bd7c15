/*
 * Handles a Learn More tap while the video is still running: it hides the overlays, pauses the
 * video, opens the click-through URL, then notifies the backend and fires the VAST click trackers.
 */
package com.draratix.android.sdk.activity;

import android.net.Uri;
import android.view.View;

import com.draratix.android.sdk.utility.CTASharingRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class VastLearnMoreListener implements View.OnClickListener {
  private final DraraTixVastViewController controller;

  VastLearnMoreListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onClick(View view) {
    if (controller.videoFinished) {
      return;
    }

    controller.learnMoreController.setVisibility(View.INVISIBLE);
    controller.videoController.setVisibility(View.INVISIBLE);
    controller.skipController.forceVisibility(View.INVISIBLE);
    controller.pausePlayback();

    String scheme = Uri.parse(controller.clickThroughUrl).getScheme();
    // The in-app closable web view is used only when no external activity opened the URL and the
    // scheme suits the browser activity; otherwise nothing is opened here.
    if (!Utils.openUrlInNewActivity(controller.activity, controller.clickThroughUrl, controller)
            && Utils.isSupportedUriForBrowserActivity(scheme)) {
      // Fall back to an in-app browser added as a child of the controller
      controller.addNewClosableWebView();
      controller.closableWebView.loadUrl(controller.clickThroughUrl);
    }

    // Notify backend CTA clicked.
    if (controller.viewingId == null) {
      DraraTixLog.e("The Viewing ID was never received before the user tapped the Learn More button");
    }

    // The request is sent even when the viewing ID is null; that case is only logged above.
    CTASharingRequest ctaSharingRequest = new CTASharingRequest(controller.viewingId);
    ctaSharingRequest.enqueue(new VastCtaSharingCallback(this));
    controller.fireTrackingUrls(controller.vastVideoTracking.clicks);
  }
}
