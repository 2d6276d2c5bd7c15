/*
 * Builds a form-encoded POST that asks the server to create a CTA sharing, and sends it
 * asynchronously from the main thread; the caller's callback receives the OkHttp response or
 * failure.
 */
package com.draratix.android.sdk.utility;

import okhttp3.Callback;
import okhttp3.FormBody;

/**
 * CTASharingRequest regarding the creating an HTTPRequest for CTAs.
 */
public class CTASharingRequest {
    private String viewingId;

    public CTASharingRequest(String viewingId) {
        Utils.assertRunningOnMainThread();
        this.viewingId = viewingId;
    }

    public void enqueue(Callback responseCallback) {
        Utils.assertRunningOnMainThread();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null viewing ID is left out of the form entirely rather than sent as an empty field.
        if (viewingId != null) {
            formBuilder.add("viewing_id", viewingId);
        }
        formBuilder.add("bypass_redirect", "0");
        formBuilder.add("sharing_category", "cta");

        HttpRequest request = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "/sharings/create",
                formBuilder.build());
        request.enqueue(responseCallback);
    }
}
