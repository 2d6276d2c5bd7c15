/*
 * Click handler for the close button; instead of closing anything directly, it asks the controller
 * to show its cancellation dialog.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

final class VastCloseButtonListener implements View.OnClickListener {
  private final DraraTixVastViewController controller;

  VastCloseButtonListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onClick(View view) {
    controller.showCancellationDialog();
  }
}
