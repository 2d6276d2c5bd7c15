package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * Runs when the page signals ready. It marks pageReady, which onResume checks, and stops the load
 * timeout.
 */
final class DraraTixBaseWebViewControllerClosure3x1 implements Runnable {
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x1(DraraTixBaseWebViewControllerClosure3 closure) {
        this.parent = closure;
    }

    @Override public final void run() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("PAGE READY");
        parent.controller.pageReady = true;
        parent.controller.offerViewerHandler.finishPageReadyTimeout();
    }
}
