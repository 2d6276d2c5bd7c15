/*
 * Called by the skip controller when the skip offset is reached; it has the video controller show
 * its close button, passing false.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.graphics.DraraTixSkipController;

final class VastSkipOffsetListener implements DraraTixSkipController.Listener {
  private final DraraTixVastViewController controller;

  VastSkipOffsetListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onSkipOffsetReached() {
    controller.videoController.showCloseButton(false);
  }
}
