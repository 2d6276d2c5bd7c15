/*
 * Runnable that carries a recovery URL from the JavaScript bridge to the controller's
 * handleRecoveryUrl on the UI thread.
 */
package com.draratix.android.sdk.activity;

final class VastRecoveryUrlTask
  implements Runnable
{
  final String url;
  final VastJsEventListener listener;

  VastRecoveryUrlTask(VastJsEventListener listener, String url)
  {
    this.listener = listener;
    this.url = url;
  }

  public final void run()
  {
    DraraTixVastViewController.handleRecoveryUrl(this.listener.controller, this.url);
  }
}
