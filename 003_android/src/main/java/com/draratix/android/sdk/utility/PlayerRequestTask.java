/*
 * AsyncTask that fetches a URL off the main thread and records the response's Location header. It
 * then pulls a trampoline parameter out of the response body, URL-decodes it, Base64-decodes it,
 * and parses the JSON into a Trampoline. onPostExecute then hands the success flag, the location
 * and the trampoline to the listener on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draratix.android.sdk.api.data.Trampoline;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerRequestTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Read from the response headers; may be null when the header is absent, and is still reported
     * when parsing fails.
     */
    private String redirectLocation;
    private Trampoline trampoline;
    private final PlayerRequestTaskListener listener;

    public PlayerRequestTask(PlayerRequestTaskListener listener) {
        Utils.assertRunningOnMainThread();

        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... url) {
        // Only the first argument is used; a missing URL yields false without any request.
        if (url == null || url[0] == null) {
            return false;
        }

        try {
            Response response = HttpRequest.createGet(url[0]).execute(false);

            // Both redirects and successful responses are processed; any other status, or no
            // response, ends with false.
            if (response == null || (!response.isRedirect() && !response.isSuccessful())) {
                return false;
            }

            redirectLocation = response.headers().get("Location");

            // The lazy group captures up to the first "&" or ";", so a value at the very end of
            // the body with no terminator is not matched.
            Pattern p = Pattern.compile("trampoline=(.*?)(&|;)");

            Matcher m = p.matcher(response.body().string());
            if (m.find()) {
                // Example: "trampoline=abc%3D&" gives group "abc%3D", which URL-decodes to "abc="
                // before Base64 decoding.
                String urlEncodedParams = m.group(1);
                String decode = URLDecoder.decode(urlEncodedParams, "UTF-8");

                // Malformed Base64 throws IllegalArgumentException, which the catch below turns
                // into false.
                byte[] decodedBytes = Base64.decode(decode, Base64.DEFAULT);

                String jsonFromEncodedParams = new String(decodedBytes, "UTF-8");
                Gson gson = new Gson();
                trampoline = gson.fromJson(jsonFromEncodedParams, Trampoline.class);

                return true;
            }
        } catch (IOException e) {
            DraraTixLog.e(e.getMessage(), e);
            return false;
        } catch (IllegalArgumentException e) {
            DraraTixLog.e(e.getMessage(), e);
            return false;
        } catch (JsonParseException e) {
            DraraTixLog.e(e.getMessage(), e);
            return false;
        }

        // Reached when the pattern is not found in the body.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The listener may be null, in which case the result is discarded.
        if (listener != null) {
            listener.onComplete(success, redirectLocation, trampoline);
        }
    }

    public interface PlayerRequestTaskListener {
        void onComplete(boolean success, String url, Trampoline trampoline);
    }
}
