package com.draratix.android.sdk.activity;

/**
 * After this, back presses finish the offer instead of prompting.
 */
final class DraraTixBaseWebViewControllerClosure3x8 implements Runnable {
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x8(DraraTixBaseWebViewControllerClosure3 closure) {
        this.parent = closure;
    }

    @Override public final void run() {
        parent.controller.closeAllowed = true;
    }
}
