package com.draratix.android.sdk.activity;

final class DraraTixWebTrafficViewControllerClosure4x1 implements Runnable {
    final DraraTixWebTrafficViewControllerClosure4 owner;

    DraraTixWebTrafficViewControllerClosure4x1(DraraTixWebTrafficViewControllerClosure4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The offer is marked completed before dismissing, so later back presses and
        // setupListeners treat it as finished.
        this.owner.controller.offerCompleted = true;
        this.owner.controller.dismissOffer();
    }
}
