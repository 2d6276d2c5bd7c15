/*
 * Reports a load error when the controller's progress bar exists and has not reached 100 at the
 * moment this runs; a null bar reports nothing.
 */
package com.draratix.android.sdk.activity;

final class VastLoadTimeoutTask
  implements Runnable
{
  final DraraTixVastViewController controller;

  VastLoadTimeoutTask(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void run()
  {
    if ((this.controller.loadingProgress != null) && (this.controller.loadingProgress.getProgress() != 100))
      this.controller.onLoadError();
  }
}
