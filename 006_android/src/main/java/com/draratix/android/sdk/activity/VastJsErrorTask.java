/*
 * Runnable that VastJsEventListener.onError posts to the UI thread to report a load error on the
 * controller.
 */
package com.draratix.android.sdk.activity;

final class VastJsErrorTask
  implements Runnable
{
  final VastJsEventListener listener;

  VastJsErrorTask(VastJsEventListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    this.listener.controller.onLoadError();
  }
}
