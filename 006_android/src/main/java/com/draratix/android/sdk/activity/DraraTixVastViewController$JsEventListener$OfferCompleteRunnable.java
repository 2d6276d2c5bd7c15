package com.draratix.android.sdk.activity;

final class DraraTixVastViewController$JsEventListener$OfferCompleteRunnable
  implements Runnable
{
  final DraraTixVastViewController$JsEventListener listener;

  DraraTixVastViewController$JsEventListener$OfferCompleteRunnable(DraraTixVastViewController$JsEventListener listener)
  {
    this.listener = listener;
  }

  /**
   * Delivers the offer-complete event from JavaScript to the controller on the UI thread.
   */
  public final void run()
  {
    DraraTixVastViewController.onOfferDidComplete(this.listener.controller);
  }
}
