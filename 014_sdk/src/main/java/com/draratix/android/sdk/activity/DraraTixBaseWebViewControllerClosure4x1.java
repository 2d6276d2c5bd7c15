package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * Runs when the page signals ready: marks the controller ready and stops the timeout that would
 * otherwise show the network error dialog.
 */
final class DraraTixBaseWebViewControllerClosure4x1 implements Runnable {
    final DraraTixBaseWebViewControllerClosure4 owner;

    DraraTixBaseWebViewControllerClosure4x1(DraraTixBaseWebViewControllerClosure4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("PAGE READY");
        this.owner.controller.pageReady = true;
        this.owner.controller.offerViewerHandler.finishPageReadyTimeout();
    }
}
