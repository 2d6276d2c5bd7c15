/*
 * Posts a request body to the player endpoint under the configured base URL and extracts an offer
 * from the reply. doInBackground sends the POST without following redirects and requires a usable
 * Location header. It then pulls a trampoline parameter out of the response body, URL-decodes it,
 * Base64-decodes it to UTF-8 JSON and maps it to a Trampoline with Gson. onPostExecute passes the
 * boolean result, the header and the Trampoline to the listener unless the task was cancelled.
 */
package com.draratix.android.sdk.utility;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.draratix.android.sdk.api.data.Trampoline;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Task used to make request to player and retrieve trampoline from player response
 */
public class PlayerRequestTask extends AsyncTask<RequestBody, Void, Boolean> {

    public interface PlayerRequestTaskListener {
        void onComplete(final boolean isOffered, final String locationHeader, final Trampoline trampoline);
    }

    /**
     * Fixed at construction from the base URL returned by DraraTixProperties at that moment.
     */
    private String url;
    private final PlayerRequestTaskListener listener;
    /**
     * Set in the background and read in onPostExecute. It can be non-null even when the result is
     * false, if the body holds no trampoline.
     */
    private String locationHeader;
    private Trampoline trampoline;

    /**
     * Create a new task to handle a request to the player endpoint.
     * @param playerRequestTaskListener Listener for the result.
     */
    public PlayerRequestTask(final PlayerRequestTaskListener playerRequestTaskListener) {
        Utils.assertRunningOnMainThread();
        this.url = DraraTixProperties.getBaseUrl() + "embedded_offers/player";
        this.listener = playerRequestTaskListener;
    }

    @Override
    public Boolean doInBackground(RequestBody... containers) {
        // A null array or a null first body returns false without any request; only containers[0]
        // is sent.
        if (null != containers && null != containers[0]) {
            try {
                Response response = HttpRequest.createPost(url, containers[0]).executeWithoutRedirect();
                // A redirect status counts as success too, since redirects are not followed and
                // the Location header is the point of the call.
                if (null != response && (response.isRedirect() || response.isSuccessful())) {
                    locationHeader = response.headers().get("Location");
                    // The literal text "null" and an empty header are treated as missing, giving a
                    // false result with a null header.
                    if (locationHeader == null || locationHeader.equals("null") || locationHeader.isEmpty()) {
                        locationHeader = null;
                        return false;
                    }
                    final String responseBody = response.body().string();
                    // Parse html for trampoline
                    Pattern regex = Pattern.compile("trampoline=(.*?)(&|;)");
                    // The lazy group stops at the first "&" or ";" after "trampoline=", so in
                    // "a=1&trampoline=XYZ&b=2" it captures "XYZ". A value at the very end of the
                    // body, with no terminator, does not match.
                    Matcher matcher = regex.matcher(responseBody);
                    if(matcher.find()) {
                        String trampolineString = matcher.group(1);
                        trampolineString = URLDecoder.decode(trampolineString,  "UTF-8");
                        trampolineString = new String(Base64.decode(trampolineString, Base64.DEFAULT),  "UTF-8");
                        trampoline = new Gson().fromJson(trampolineString, Trampoline.class);
                        return true;
                    }
                }
            } catch (final IOException | RuntimeException e) {
                DraraTixLog.e(e.getMessage(), e);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isOffered) {
        if (!isCancelled() && listener != null) {
            listener.onComplete(isOffered, locationHeader, trampoline);
        }
    }
}
