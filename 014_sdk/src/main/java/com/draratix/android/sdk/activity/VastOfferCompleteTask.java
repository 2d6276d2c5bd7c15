/*
 * UI-thread task for the JavaScript offer-complete event; it lets the controller run its offer
 * completion handling.
 */
package com.draratix.android.sdk.activity;

final class VastOfferCompleteTask implements Runnable {
  private final VastJsEventListener listener;

  VastOfferCompleteTask(VastJsEventListener jsEventListener) {
    listener = jsEventListener;
  }

  @Override
  public final void run() {
    listener.controller.handleOfferComplete();
  }
}
