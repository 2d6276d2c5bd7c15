/*
 * Delayed check that treats the web view as failed when it exists but its load progress has not
 * reached 100.
 */
package com.draratix.android.sdk.activity;

final class VastLoadTimeoutTask implements Runnable {
  private final DraraTixVastViewController controller;

  VastLoadTimeoutTask(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void run() {
    if (controller.webView != null && controller.webView.getProgress() != 100) {
      controller.handleLoadError();
    }
  }
}
