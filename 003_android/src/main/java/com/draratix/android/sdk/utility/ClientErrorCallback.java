/*
 * Logs the outcome of a client-error report posted by ApiHelper.sendClientError. Network failures
 * and non-2xx responses are logged as errors and success is logged at debug level; nothing is
 * retried.
 */
package com.draratix.android.sdk.utility;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

final class ClientErrorCallback implements Callback {
	final ApiHelper apiHelper;

	ClientErrorCallback(ApiHelper apiHelper) {
		this.apiHelper = apiHelper;
	}

	@Override
	public void onFailure(Request request, IOException e) {
		DraraTixLog.e(e.getMessage(), e);
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// isSuccessful is true only for 2xx status codes.
		if (!response.isSuccessful()) {
			DraraTixLog.e("Failed to make http request. response: " + response.toString());
			return;
		}
		DraraTixLog.d("Successfully sent client error captures");
	}
}
