/*
 * UI-thread task for a JavaScript close request; it routes the close through the controller's
 * back-press handling.
 */
package com.draratix.android.sdk.activity;

final class VastCloseOfferTask implements Runnable {
  private final VastJsEventListener listener;

  VastCloseOfferTask(VastJsEventListener jsEventListener) {
    listener = jsEventListener;
  }

  @Override
  public final void run() {
    listener.controller.onBackPressed();
  }
}
