/*
 * Receives events from the offer page's JavaScript bridge for the VAST controller. Each event it
 * acts on (close, offer completion, error, payout completion and recovery URL) is moved onto the
 * UI thread as a small task. Video end, page ready and boomerang events are accepted and ignored.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.Utils;

final class VastJsEventListener extends OnJSEventListener
{
  final DraraTixVastViewController controller;

  VastJsEventListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void closeOfferViewer()
  {
    // The bridge is expected to call in off the main thread; the assertion checks this before work
    // is posted to the UI thread.
    Utils.assertRunningOnBackgroundThread();
    DraraTixLog.d("closeOfferViewer()");
    this.controller.activity.runOnUiThread(new VastCloseOfferTask(this));
  }

  public final void notifyVideoEnd()
  {
  }

  public final void offerDidComplete()
  {
    this.controller.activity.runOnUiThread(new VastOfferCompleteTask(this));
  }

  public final void onError()
  {
    this.controller.activity.runOnUiThread(new VastJsErrorTask(this));
  }

  public final void pageReady()
  {
  }

  public final void payoutComplete()
  {
    Utils.assertRunningOnBackgroundThread();
    DraraTixLog.d("Payout completed notification.");
    this.controller.activity.runOnUiThread(new VastPayoutCompleteTask(this));
  }

  public final void setRecoveryUrl(String url)
  {
    Utils.assertRunningOnBackgroundThread();
    this.controller.activity.runOnUiThread(new VastRecoveryUrlTask(this, url));
  }

  public final void throwBoomerang(String url)
  {
  }
}
