package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for send ctaClicked HTTP request.
 */
final class VastCtaSharingCallback implements Callback {
    private final VastLearnMoreListener clickListener;

    VastCtaSharingCallback(VastLearnMoreListener vastLearnMoreListener) {
        clickListener = vastLearnMoreListener;
    }

    /**
     * Failures are only logged, so the click flow never waits on or reacts to this request.
     */
    @Override
    public final void onFailure(Call call, IOException e) {
        DraraTixLog.e(e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // We dont do anything when we receive response for this.
    }
}
