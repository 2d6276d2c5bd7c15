package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

/**
 * Listener for a player request task of an offer.
 */
//Package-level access
final class DraraTixWebTrafficViewControllerClosure5 implements PlayerRequestTask.PlayerRequestTaskListener {

    final DraraTixWebTrafficViewController controller;
    final Offer offer;

    DraraTixWebTrafficViewControllerClosure5(DraraTixWebTrafficViewController controller, Offer offer) {
        this.controller = controller;
        this.offer = offer;
    }

    @Override
    public final void onComplete(boolean success, String message, Trampoline trampolineData) {
        // This listener must be called on the main thread, since handleTrampoline works on the
        // controller directly.
        Utils.assertRunningOnMainThread();
        // The offer id is taken from the offer given at construction, not from the trampoline
        // data.
        controller.handleTrampoline(success, message, trampolineData, offer.getId());
    }

}
