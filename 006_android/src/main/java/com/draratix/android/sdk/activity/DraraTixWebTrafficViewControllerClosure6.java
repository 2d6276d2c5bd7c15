package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback used to receive responses to the tracking webview impression call.
 * Failures are only logged.
 */
final class DraraTixWebTrafficViewControllerClosure6 implements Callback {
    final DraraTixWebTrafficViewController controller;

    DraraTixWebTrafficViewControllerClosure6(DraraTixWebTrafficViewController controller) {
        this.controller = controller;
    }


    /**
     * The response body is never read here, so a successful impression needs no further handling.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only release the response.
        response.close();
    }

    /**
     * A failed impression call is only logged here; nothing in this callback retries it or tells
     * the controller.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        DraraTixLog.e("Error sending tracking webview impression.", e);
    }
}
