/*
 * Skip button handler: fires the VAST skip trackers, stops playback and reports the video as
 * finished with false, whereas natural completion passes true.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastSkipButtonListener implements View.OnClickListener {
  private final DraraTixVastViewController controller;

  VastSkipButtonListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onClick(View view) {
    controller.fireTrackingUrls(controller.vastVideoTracking.skips);
    controller.stopVideoPlayback();
    controller.onVideoFinished(false);
  }
}
