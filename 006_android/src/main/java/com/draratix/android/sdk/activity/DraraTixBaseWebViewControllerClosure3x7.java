package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

/**
 * Page JS reported an error. The same blocking dialog as for load failures is shown.
 */
final class DraraTixBaseWebViewControllerClosure3x7 implements Runnable {
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x7(DraraTixBaseWebViewControllerClosure3 closure) {
        this.parent = closure;
    }

    @Override public final void run() {
        DraraTixLog.d("onError");
        parent.controller.showNetworkErrorDialog(parent.controller.activity);
    }
}
