/*
 * Reports how long an offer was shown by sending a JSON PUT with the duration, distributor ID,
 * user ID and token to the viewings resource for one viewing ID. The request does not block the
 * main thread, and its outcome is only logged.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fires a duration tracking pixel.
 */
public class DurationTrackingRequest {
    /**
     * Read once when the class loads and joined directly with "viewings/", so viewing 42 goes to
     * baseUrl + "viewings/42".
     */
    private static final String baseUrl = DraraTixProperties.getBaseUrl();

    private String token;
    private int viewingId;

    /**
     * Constructs a DurationTrackingRequest.
     * @param token
     * @param viewingId
     */
    public DurationTrackingRequest(String token, int viewingId) {
        Utils.assertRunningOnMainThread();
        this.token = token;
        this.viewingId = viewingId;
    }

    /**
     * Starts the request; intended to be called from the main thread.
     * @param duration String, duration of time offer is displayed
     */
    public void enqueue(String duration) {
        Utils.assertRunningOnMainThread();

        // A null duration sends nothing and reports nothing.
        if (duration == null) {
            return;
        }

        JSONObject jsonToSend = new JSONObject();

        try {
            jsonToSend.put("duration", duration);
            jsonToSend.put("distributorid", DraraTixHelper.getInstance().getDistributorId());
            jsonToSend.put("uid", DraraTixHelper.getInstance().getUserId());
            jsonToSend.put("token", token);
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }

        HttpRequest.createPut(baseUrl + "viewings/" + this.viewingId, jsonToSend).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.d("Failed to fire duration tracking: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so error responses are logged here
                // as fired too.
                DraraTixLog.d("Fired duration tracking pixel: " + viewingId);
                // Closing releases the connection back to the client; the body is not read.
                response.close();
            }
        });
    }

}
