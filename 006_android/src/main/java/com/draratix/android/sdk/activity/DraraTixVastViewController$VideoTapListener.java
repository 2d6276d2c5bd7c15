package com.draratix.android.sdk.activity;

import android.view.View;

final class DraraTixVastViewController$VideoTapListener
  implements View.OnClickListener
{
  final DraraTixVastViewController controller;

  DraraTixVastViewController$VideoTapListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  /**
   * Taps that arrive after the viewer has closed are dropped.
   */
  public final void onClick(View view)
  {
    if (!this.controller.closed)
      DraraTixVastViewController.onVideoTapped(this.controller);
  }
}
