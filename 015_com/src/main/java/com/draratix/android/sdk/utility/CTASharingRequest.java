package com.draratix.android.sdk.utility;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class to send the CTA share tracking pixels to the backend.
 */
public class CTASharingRequest {

    /** The viewing id. */
    private String viewingId;

    /**
     * Constructor.
     * @param viewingId The viewing id.
     */
    public CTASharingRequest(String viewingId) {
        // Construction and enqueue both have to run on the main thread.
        Utils.assertRunningOnMainThread();
        this.viewingId = viewingId;
    }

    /**
     * Enqueue the request.
     * @param callback The callback to get the success or error of this request.
     */
    public void enqueue(Callback callback) {
        Utils.assertRunningOnMainThread();

        JSONObject data = new JSONObject();
        try {
            // A null viewing id simply leaves the key out, so the request is still sent.
            if (viewingId != null)
                data.put("viewing_id", viewingId);
            // Both values are sent as strings, not numbers.
            data.put("bypass_redirect", "0");
            data.put("sharing_category", "cta");
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }

        // "/sharings/create" begins with a slash. DurationTrackingRequest joins "viewings/" with
        // none, so the two differ in how they expect the base URL to end.
        final HttpRequest request = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "/sharings/create", data);
        request.enqueue(callback);
    }

}
