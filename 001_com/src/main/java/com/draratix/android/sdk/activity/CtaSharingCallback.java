/*
 * Receives the result of the sharing request that is sent when the learn-more button is tapped. A
 * network failure is only logged, so it never interrupts the viewer.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class CtaSharingCallback implements Callback {
    final OfferViewerLearnMoreListener parent;

    CtaSharingCallback(OfferViewerLearnMoreListener parent) {
        this.parent = parent;
    }

    public final void onFailure(Call call, IOException e) {
        DraraTixLog.e(e);
    }

    public final void onResponse(Call call, Response response) throws IOException {
    }
}
