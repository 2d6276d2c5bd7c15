package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for a tracking impression request: failures are logged, the response is ignored.
 */
final class DraraTixWebTrafficViewControllerClosure6 implements Callback {
    /**
     * Kept only for the tracking request; neither callback method reads it.
     */
    final DraraTixWebTrafficViewController controller;


    DraraTixWebTrafficViewControllerClosure6(DraraTixWebTrafficViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        DraraTixLog.e("Error sending tracking webview impression.", e);
    }

    /**
     * The body is never read here, only closed; only transport failures are reported.
     */
    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        response.close();
    }
}
