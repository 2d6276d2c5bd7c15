package com.draratix.android.sdk.activity;

final class DraraTixVastViewController$JsEventListener$ErrorRunnable
  implements Runnable
{
  final DraraTixVastViewController$JsEventListener listener;

  DraraTixVastViewController$JsEventListener$ErrorRunnable(DraraTixVastViewController$JsEventListener listener)
  {
    this.listener = listener;
  }

  /**
   * An error reported by JavaScript is handled like a page load failure.
   */
  public final void run()
  {
    this.listener.controller.onLoadError();
  }
}
