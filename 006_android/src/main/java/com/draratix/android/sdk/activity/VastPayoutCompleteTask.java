/*
 * Runnable posted from payoutComplete that sets payoutCompleted on the UI thread instead of the
 * bridge thread.
 */
package com.draratix.android.sdk.activity;

final class VastPayoutCompleteTask
  implements Runnable
{
  final VastJsEventListener listener;

  VastPayoutCompleteTask(VastJsEventListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    this.listener.controller.payoutCompleted = true;
  }
}
