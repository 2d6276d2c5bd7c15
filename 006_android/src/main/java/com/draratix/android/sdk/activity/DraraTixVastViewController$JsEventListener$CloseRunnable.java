package com.draratix.android.sdk.activity;

final class DraraTixVastViewController$JsEventListener$CloseRunnable
  implements Runnable
{
  final DraraTixVastViewController$JsEventListener listener;

  DraraTixVastViewController$JsEventListener$CloseRunnable(DraraTixVastViewController$JsEventListener listener)
  {
    this.listener = listener;
  }

  /**
   * A close request from JavaScript takes the same path as the back button.
   */
  public final void run()
  {
    this.listener.controller.onBackPressed();
  }
}
