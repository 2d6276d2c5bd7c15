package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class to send the duration tracking request to the backend.
 */
public class DurationTrackingRequest {

    /** Base url for the requests. */
    private final static String baseUrl = DraraTixProperties.getBaseUrl();

    /** The token sent with the request. */
    private String token;

    /** The viewing id. */
    private String viewingId;

    /**
     * Constructor.
     *
     * @param token     The token sent with the request.
     * @param viewingId The viewing id.
     */
    public DurationTrackingRequest(String token, String viewingId) {
        Utils.assertRunningOnMainThread();

        this.token = token;
        this.viewingId = viewingId;
    }

    /**
     * Enqueue the request.
     *
     * @param duration The duration to report.
     */
    public void enqueue(String duration) {
        Utils.assertRunningOnMainThread();

        // A null duration sends nothing, and the callback is never invoked.
        if (duration == null)
            return;

        JSONObject data = new JSONObject();
        try {
            data.put("duration", duration);
            // The distributor and user ids are read when the request is enqueued, not when it is
            // constructed.
            data.put("distributorid", DraraTixHelper.getInstance().getDistributorId());
            data.put("uid", DraraTixHelper.getInstance().getUserId());
            data.put("token", token);
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }

        // The URL has no separator before "viewings/", so the base URL needs a trailing slash. A
        // null viewingId becomes the text "null" in the path.
        final HttpRequest request = HttpRequest.createPut(baseUrl + "viewings/" + viewingId, data);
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
