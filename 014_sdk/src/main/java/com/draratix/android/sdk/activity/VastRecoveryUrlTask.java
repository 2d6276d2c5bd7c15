/*
 * UI-thread task that carries a recovery URL from the JavaScript bridge and has the controller
 * load it.
 */
package com.draratix.android.sdk.activity;

final class VastRecoveryUrlTask implements Runnable {
  private final VastJsEventListener listener;
  private final String recoveryUrl;

  VastRecoveryUrlTask(VastJsEventListener jsEventListener, String url) {
    listener = jsEventListener;
    recoveryUrl = url;
  }

  @Override
  public final void run() {
    listener.controller.loadRecoveryUrl(recoveryUrl);
  }
}
