/*
 * Click listener on the video that forwards taps to onVideoTapped only while the controller is not
 * closed; taps made after closing are ignored.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastVideoClickListener
  implements View.OnClickListener
{
  final DraraTixVastViewController controller;

  VastVideoClickListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onClick(View view)
  {
    if (!this.controller.closed)
      DraraTixVastViewController.onVideoTapped(this.controller);
  }
}
