/*
 * Runnable posted by VastJsEventListener.offerDidComplete so that the controller's
 * onOfferDidComplete runs on the UI thread.
 */
package com.draratix.android.sdk.activity;

final class VastOfferCompleteTask
  implements Runnable
{
  final VastJsEventListener listener;

  VastOfferCompleteTask(VastJsEventListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    DraraTixVastViewController.onOfferDidComplete(this.listener.controller);
  }
}
