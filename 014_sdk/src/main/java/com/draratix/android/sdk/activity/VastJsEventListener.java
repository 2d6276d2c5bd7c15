/*
 * Bridges JavaScript events from the offer page to the VAST controller. The bridge callbacks do
 * not touch the controller themselves; each handled event is wrapped in a small task and posted to
 * the activity's UI thread, while boomerang, page-ready and video-end events are ignored.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.Utils;

final class VastJsEventListener extends OnJSEventListener {
  final DraraTixVastViewController controller;

  VastJsEventListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void throwBoomerang(String webTrafficObjectString) {
  }

  @Override
  public final void payoutComplete() {
    // Payout, close and recovery callbacks must arrive off the main thread, as checked here.
    Utils.assertRunningOnBackgroundThread();
    DraraTixLog.d("Payout completed notification.");
    controller.activity.runOnUiThread(new VastPayoutCompleteTask(this));
  }

  @Override
  public final void closeOfferViewer() {
    Utils.assertRunningOnBackgroundThread();
    DraraTixLog.d("closeOfferViewer()");
    controller.activity.runOnUiThread(new VastCloseOfferTask(this));
  }

  @Override
  public final void setRecoveryUrl(String recoveryUrl) {
    Utils.assertRunningOnBackgroundThread();
    // The URL is captured in the task and loaded later on the UI thread.
    controller.activity.runOnUiThread(new VastRecoveryUrlTask(this, recoveryUrl));
  }

  @Override
  public final void onError() {
    controller.activity.runOnUiThread(new VastJsErrorTask(this));
  }

  @Override
  public final void pageReady() {
  }

  @Override
  public final void offerDidComplete() {
    controller.activity.runOnUiThread(new VastOfferCompleteTask(this));
  }

  @Override
  public final void notifyVideoEnd() {
  }
}
