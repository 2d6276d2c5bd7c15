/*
 * Takes the asynchronous outcome of an OkHttp call started by ApiHelperImpl and only logs it. A
 * network failure logs the exception, a 2xx response logs a success message about client error
 * captures, and any other status logs the whole response.
 */
package com.draratix.android.sdk;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class ApiHelperImplClosure6 implements Callback {
    final ApiHelperImpl apiHelperImpl;

    ApiHelperImplClosure6(ApiHelperImpl apiHelperImpl) {
        this.apiHelperImpl = apiHelperImpl;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        DraraTixLog.e(e.getMessage(), e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The body is never read, so the response is closed at once; isSuccessful only checks the
        // status code, which is still there after closing.
        response.close();
        if (response.isSuccessful()) {
            DraraTixLog.d("Successfully sent client error captures");
            return;
        }
        DraraTixLog.e("Failed to make http request. response: " + response.toString());
    }
}
