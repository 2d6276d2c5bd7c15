package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the request that sends client error captures; it only logs the outcome and never
 * retries.
 */
final class ApiHelperImplClosure6 implements Callback {
    final ApiHelperImpl apiHelper;

    ApiHelperImplClosure6(final ApiHelperImpl apiHelper) {
        this.apiHelper = apiHelper;
    }

    @Override
    public final void onFailure(final Call call, final IOException e) {
        // Network or I/O failure before any response; only logged.
        DraraTixLog.e(e.getMessage(), e);
    }

    @Override
    public final void onResponse(final Call call, final Response response) throws IOException {
        response.close();
        // A non-2xx status still arrives here, not in onFailure, so success must be checked
        // explicitly.
        if (response.isSuccessful()) {
            DraraTixLog.d("Successfully sent client error captures");
            return;
        }
        DraraTixLog.e(new StringBuilder("Failed to make http request. response: ")
                .append(response.toString()).toString());
    }
}
