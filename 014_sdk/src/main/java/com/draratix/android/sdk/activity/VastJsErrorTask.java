/*
 * UI-thread task for a JavaScript onError callback: it logs the failure and lets the controller
 * run its load-error handling.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

final class VastJsErrorTask implements Runnable {
  private final VastJsEventListener listener;

  VastJsErrorTask(VastJsEventListener jsEventListener) {
    listener = jsEventListener;
  }

  @Override
  public final void run() {
    DraraTixLog.e("app.js onError is called for vast offer");
    listener.controller.handleLoadError();
  }
}
