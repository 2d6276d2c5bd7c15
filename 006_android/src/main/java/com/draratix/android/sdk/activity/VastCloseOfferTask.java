/*
 * Runnable that VastJsEventListener.closeOfferViewer queues on the UI thread; it closes the offer
 * through the controller's onBackPressed.
 */
package com.draratix.android.sdk.activity;

final class VastCloseOfferTask
  implements Runnable
{
  final VastJsEventListener listener;

  VastCloseOfferTask(VastJsEventListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    this.listener.controller.onBackPressed();
  }
}
