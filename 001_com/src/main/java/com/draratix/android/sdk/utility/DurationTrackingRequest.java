/*
 * Posts one viewing's duration to the server's viewings endpoint and only logs the outcome at
 * debug level. The constructor and enqueue both require the main thread, while HttpRequest runs
 * the network call asynchronously.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * DurationTrackingRequest fires after a mod offer has been viewed, tracking the viewing's duration, as 'duration'
 */
public class DurationTrackingRequest {
    /**
     * Read once at class load. The path is appended with no separator, so a base ending in "/" and
     * viewingId 42 give base + "viewings/42".
     */
    private static final String baseUrl = DraraTixProperties.getBaseUrl();
    private String token;
    private int viewingId;

    public DurationTrackingRequest(String token, int viewingId) {
        Utils.assertRunningOnMainThread();
        this.token = token;
        this.viewingId = viewingId;
    }

    public void enqueue(String duration) {
        Utils.assertRunningOnMainThread();
        // A null duration sends nothing, and no callback fires.
        if (duration == null) {
            return;
        }
        // The "_method"="put" field asks the server to treat this POST as a PUT through a form
        // field rather than through the HTTP verb.
        FormBody formBody = new FormBody.Builder()
            .add("_method", "put")
            .add("duration", duration)
            .add("distributorid", DraraTixHelper.getInstance().getDistributorId())
            .add("uid", DraraTixHelper.getInstance().getUserId())
            .add("token", token)
            .build();
        HttpRequest request = HttpRequest.createPost(baseUrl + "viewings/" + viewingId, formBody);
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.d("Failed to fire duration tracking: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DraraTixLog.d("Fired duration tracking pixel: " + viewingId);
            }
        });
    }

}
