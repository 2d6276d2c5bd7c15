package com.draratix.android.sdk.activity;

/**
 * Records payout and closes an open cancellation dialog, so the user cannot cancel an offer that
 * has already paid.
 */
final class DraraTixBaseWebViewControllerClosure4x2 implements Runnable {
    final DraraTixBaseWebViewControllerClosure4 owner;

    DraraTixBaseWebViewControllerClosure4x2(DraraTixBaseWebViewControllerClosure4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.controller.payoutComplete = true;
        if (owner.controller.cancellationDialog != null && owner.controller.cancellationDialog.isShowing()) {
            owner.controller.cancellationDialog.dismiss();
        }

    }
}
