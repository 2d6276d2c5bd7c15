/*
 * Taps on the video toggle between play and pause, but only until the controller marks the video
 * finished.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastVideoClickListener implements View.OnClickListener {
  private final DraraTixVastViewController controller;

  VastVideoClickListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onClick(View view) {
    if (!controller.videoFinished) {
      controller.togglePlayback();
    }
  }
}
