/*
 * Handles a Learn More tap. It hides the overlay controls, pauses and hides the video, opens the
 * learn-more URL, then sends a CTA sharing request and fires the click tracking URLs. Taps made
 * after the controller has closed are ignored.
 */
package com.draratix.android.sdk.activity;

import android.net.Uri;
import android.view.View;

import com.draratix.android.sdk.utility.CTASharingRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class VastLearnMoreListener
  implements View.OnClickListener
{
  final DraraTixVastViewController controller;

  VastLearnMoreListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onClick(View view)
  {
    if (this.controller.closed)
      return;
    this.controller.topBar.setVisibility(View.INVISIBLE);
    this.controller.skipWidget.setVisibility(View.INVISIBLE);
    // 4 equals View.INVISIBLE.
    this.controller.bottomBar.forceVisibility(4);
    this.controller.pauseVideo();
    this.controller.videoView.setVisibility(View.GONE);
    String scheme = Uri.parse(this.controller.learnMoreUrl).getScheme();
    // Fall back to an in-app web view when no external activity handled the URL
    if ((!Utils.openUrlInNewActivity(this.controller.activity, this.controller.learnMoreUrl, this.controller)) && (Utils.isSupportedUriForBrowserActivity(scheme)))
    {
      this.controller.addNewClosableWebView();
      this.controller.closableWebView.loadUrl(this.controller.learnMoreUrl);
    }
    // This is only logged; the sharing request below still goes out with a null id.
    if (this.controller.viewingId == null)
      DraraTixLog.e("The Viewing ID was never received before the user tapped the Learn More button");
    new CTASharingRequest(this.controller.viewingId).enqueue(new VastCtaSharingCallback(this));
    DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.clicks);
  }
}
