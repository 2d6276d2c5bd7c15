package com.draratix.android.sdk.activity;

/**
 * Marks payout complete. Quitting is then allowed without warning, so an open exit warning is
 * closed.
 */
final class DraraTixBaseWebViewControllerClosure3x2 implements Runnable {
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x2(DraraTixBaseWebViewControllerClosure3 closure) {
        this.parent = closure;
    }

    @Override public final void run() {
        parent.controller.payoutComplete = true;
        if (parent.controller.exitDialog != null && parent.controller.exitDialog.isShowing()) {
            parent.controller.exitDialog.dismiss();
        }
    }
}
