package com.draratix.android.sdk.utility;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facilitates CTA sharing.
 */
public class CTASharingRequest {

    private String viewingId;

    /**
     * Constructs a CTASharingRequest.
     * @param viewingId
     */
    public CTASharingRequest(String viewingId) {
        // Must be constructed on the main thread.
        Utils.assertRunningOnMainThread();
        this.viewingId = viewingId;
    }

    /**
     * Starts the request; intended to be called from the main thread.
     * @param callback callback of the request
     */
    public void enqueue(Callback callback) {
        Utils.assertRunningOnMainThread();
        JSONObject jsonToSend = new JSONObject();
        try {
            // A null viewing ID is omitted from the body instead of being sent as null.
            if (viewingId != null) {
                jsonToSend.put("viewing_id", viewingId);
            }
            // Sent as the string "0", not as a number.
            jsonToSend.put("bypass_redirect", "0");
            jsonToSend.put("sharing_category", "cta");

        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }

        // The callback runs on the HTTP client's thread, not on the main thread.
        HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "/sharings/create", jsonToSend).enqueue(callback);

    }
}
