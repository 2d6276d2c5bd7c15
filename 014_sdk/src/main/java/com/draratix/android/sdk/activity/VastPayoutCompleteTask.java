/*
 * UI-thread task that records the page's payout-complete notification by setting the controller's
 * payoutCompleted flag.
 */
package com.draratix.android.sdk.activity;

final class VastPayoutCompleteTask implements Runnable {
  private final VastJsEventListener listener;

  VastPayoutCompleteTask(VastJsEventListener jsEventListener) {
    listener = jsEventListener;
  }

  @Override
  public final void run() {
    listener.controller.payoutCompleted = true;
  }
}
