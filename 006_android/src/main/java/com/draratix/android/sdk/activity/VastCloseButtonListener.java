/*
 * Click listener for the VAST close button that passes straight to the controller's
 * onCloseClicked.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastCloseButtonListener
  implements View.OnClickListener
{
  final DraraTixVastViewController controller;

  VastCloseButtonListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onClick(View view)
  {
    this.controller.onCloseClicked();
  }
}
