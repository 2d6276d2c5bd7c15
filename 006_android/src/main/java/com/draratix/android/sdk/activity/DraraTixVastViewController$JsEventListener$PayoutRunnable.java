package com.draratix.android.sdk.activity;

final class DraraTixVastViewController$JsEventListener$PayoutRunnable
  implements Runnable
{
  final DraraTixVastViewController$JsEventListener listener;

  DraraTixVastViewController$JsEventListener$PayoutRunnable(DraraTixVastViewController$JsEventListener listener)
  {
    this.listener = listener;
  }

  /**
   * Runs on the UI thread and only records that the payout completed.
   */
  public final void run()
  {
    this.listener.controller.payoutCompleted = true;
  }
}
