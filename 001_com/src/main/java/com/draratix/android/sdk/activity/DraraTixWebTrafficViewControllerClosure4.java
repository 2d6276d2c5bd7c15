package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;

import okhttp3.Response;

/**
 * Listener for the offer completion request.
 */
final class DraraTixWebTrafficViewControllerClosure4 implements ApiHelper.OnComplete {

    final DraraTixWebTrafficViewController controller;

    DraraTixWebTrafficViewControllerClosure4(DraraTixWebTrafficViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFailure(final int resultCode, final Exception exception, OnOffersAvailableBaseImpl api, DraraTixOfferHolder.OnCanShowAdListener listener) {
        // The error is logged and shown from the activity's UI thread, because showOfferError is
        // called on the controller from the posted task.
        controller.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DraraTixLog.e("Error handling offer completion with RESULT CODE: " + resultCode + " and ERROR MSG: " + exception.getMessage());
                controller.showOfferError();
            }
        });
    }

    @Override
    public final void onSuccess(Object data, Response response, OnOffersAvailableBaseImpl api, DraraTixOfferHolder.OnCanShowAdListener listener) {
        // The response data is not read here; the posted task gets only this listener and reaches
        // the controller through it.
        controller.activity.runOnUiThread(new DraraTixWebTrafficViewControllerClosure4x1(this));
    }
}
