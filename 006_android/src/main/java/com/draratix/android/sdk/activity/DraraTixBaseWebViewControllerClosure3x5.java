package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.Utils;

/**
 * A close request after payout finishes at once. Before payout the user is asked first.
 */
final class DraraTixBaseWebViewControllerClosure3x5 implements Runnable {
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x5(DraraTixBaseWebViewControllerClosure3 closure) {
        this.parent = closure;
    }

    @Override public final void run() {
        Utils.assertRunningOnMainThread();
        if (parent.controller.payoutComplete) {
            parent.controller.finishOffer();
            return;
        }
        parent.controller.showExitDialog();
    }
}
