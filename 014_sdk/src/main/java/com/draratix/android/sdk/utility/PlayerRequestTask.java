package com.draratix.android.sdk.utility;

import android.os.AsyncTask;
import android.util.Base64;

import com.draratix.android.sdk.api.data.Trampoline;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request the player and extract the redirect url & trampoline
 */
public class PlayerRequestTask extends AsyncTask<JSONObject, Void, Boolean> {

    private final PlayerRequestTaskListener listener;
    private String playerUrl;
    private String redirectLocation;
    private Trampoline trampoline;

    public PlayerRequestTask(PlayerRequestTaskListener listener,
                             String playerUrl) {
        Utils.assertRunningOnMainThread();
        this.playerUrl = playerUrl;
        this.listener = listener;
    }

    /**
     * Request the player url in background
     * @param params Throws a ArrayIndexOutOfBoundsException if you don't pass in a param
     */
    @Override
    public Boolean doInBackground(JSONObject... params) {

        // A non-null varargs array with no elements still throws ArrayIndexOutOfBoundsException
        // here, since only null is guarded.
        if (params == null || params[0] == null) {
            return false;
        }

        JSONObject postParams = params[0];
        try {
            Response playerResponse;

            HttpRequest httpRequest = HttpRequest.createPost(playerUrl, postParams);

            // Redirects are not followed, so the Location header of the first response stays
            // readable.
            playerResponse = httpRequest.executeWithoutRedirect();

            // Any 3xx or 2xx passes; the Location header is still required below.
            if (playerResponse == null || (!playerResponse.isRedirect() && !playerResponse.isSuccessful())) {
                return false;
            }

            redirectLocation = playerResponse.headers().get("Location");

            // The literal text "null" is treated the same as a missing header.
            if (redirectLocation == null || redirectLocation.equals("null") || redirectLocation.isEmpty()) {
                redirectLocation = null;
                return false;
            }

            // To be considered successful, this request must have a Trampoline parameter.
            Pattern pattern = Pattern.compile("trampoline=(.*?)(&|;)");
            // The body can be read only once, and only the first trampoline match is used. A value
            // that ends the body with no trailing & or ; is not matched.
            Matcher matcher = pattern.matcher(playerResponse.body().string());
            if (matcher.find()) {
                String trampolineBase64 = URLDecoder.decode(matcher.group(1), "UTF-8");
                // The value is URL-decoded first, then Base64-decoded, then read as UTF-8 JSON.
                trampoline = Trampoline.fromJson(new String(Base64.decode(trampolineBase64, Base64.DEFAULT), "UTF-8"));
                return true;
            }
        } catch (IOException | RuntimeException | JSONException e) {
            DraraTixLog.e(e.getMessage(), e);
        }
        // Reached when no trampoline is found or an exception is caught; redirectLocation may
        // still be set.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A cancelled task never notifies the listener, so the caller gets no callback at all.
        if (!isCancelled() && listener != null) {
            listener.onComplete(success, redirectLocation, trampoline);
        }
    }

    public interface PlayerRequestTaskListener {
        /**
         * Trigger when the player request is complete
         * @param success True if it was able to request the player.
         * @param playerUrl If success is true, this is the URL to redirect the WebView to.
         * @param trampoline If success is true, this will contain the new urls for web traffic, events, vast etc.
         */
        void onComplete(boolean success, String playerUrl, Trampoline trampoline);
    }
}
