package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.Utils;

/**
 * Stores the recovery URL so saveInstanceState can keep it. The URL is loaded now only after
 * payout and only if the chrome client took the back press.
 */
final class DraraTixBaseWebViewControllerClosure4x3 implements Runnable {
    final String recoveryUrl;
    final DraraTixBaseWebViewControllerClosure4 owner;

    DraraTixBaseWebViewControllerClosure4x3(DraraTixBaseWebViewControllerClosure4 owner, String recoveryUrl) {
        this.owner = owner;
        this.recoveryUrl = recoveryUrl;
    }

    @Override
    public final void run() {
        Utils.assertRunningOnMainThread();
        owner.controller.recoveryUrl = this.recoveryUrl;
        if (owner.controller.payoutComplete && owner.controller.webChromeClient.onHandleBackPressed()) {
            owner.controller.webView.loadUrl(this.recoveryUrl);
        }

    }
}
