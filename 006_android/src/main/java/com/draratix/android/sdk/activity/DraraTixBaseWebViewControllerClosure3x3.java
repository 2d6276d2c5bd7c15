package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.Utils;

/**
 * Stores the recovery URL for saveState. The URL is loaded now only after payout and when the
 * chrome client consumed a back press.
 */
final class DraraTixBaseWebViewControllerClosure3x3 implements Runnable {
    final String url;
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x3(DraraTixBaseWebViewControllerClosure3 closure, String str) {
        this.parent = closure;
        this.url = str;
    }

    @Override public final void run() {
        Utils.assertRunningOnMainThread();
        parent.controller.recoveryUrl = this.url;
        if (parent.controller.payoutComplete && ((DraraTixBaseWebViewController) parent.controller).chromeClient.onHandleBackPressed()) {
            parent.controller.webView.loadUrl(this.url);
        }
    }
}
