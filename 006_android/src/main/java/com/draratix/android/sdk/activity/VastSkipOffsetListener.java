/*
 * The skip controller calls this when the skip offset is reached; it shows the close button on the
 * skip widget, passing false.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.graphics.DraraTixSkipController;

final class VastSkipOffsetListener
  implements DraraTixSkipController.Listener
{
  final DraraTixVastViewController controller;

  VastSkipOffsetListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onSkipOffsetReached()
  {
    this.controller.skipWidget.showCloseButton(false);
  }
}
