/*
 * Handles the skip button. It fires the skip tracking URLs, resets playback state and ends
 * playback with false, whereas natural completion passes true.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastSkipButtonListener
  implements View.OnClickListener
{
  final DraraTixVastViewController controller;

  VastSkipButtonListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onClick(View view)
  {
    DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.skips);
    DraraTixVastViewController.resetPlaybackState(this.controller);
    this.controller.endPlayback(false);
  }
}
