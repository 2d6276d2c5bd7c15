/*
 * Sends params[0] as a POST to playerUrl without following redirects. A 2xx or 3xx reply that has
 * a Location header and a trampoline value in its body gives true. The Location value and the
 * decoded Trampoline are kept in fields and passed with the result to the listener in
 * onPostExecute, on the main thread.
 */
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

public class PlayerRequestTask extends AsyncTask<String, Void, Boolean> {
    public interface PlayerRequestTaskListener {
        void onComplete(boolean isAuthorized, String redirectUrl, Trampoline trampoline);
    }

    private final PlayerRequestTaskListener listener;
    private String redirectUrl;
    private Trampoline trampoline;
    private String playerUrl;

    public PlayerRequestTask(PlayerRequestTaskListener listener, String playerUrl) {
        Utils.assertRunningOnMainThread();
        this.playerUrl = playerUrl;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(String... params) {
        if ((params == null) || (params[0] == null)) {
            return false;
        }

        final String postData = params[0];
        Response response = null;

        try {
            response = HttpRequest.createPost(playerUrl, postData)
                    .executeWithoutRedirect();
            if (response != null && (response.isRedirect() || response.isSuccessful())) {
                redirectUrl = response.headers().get("Location");
                // The text "null" is treated the same as a missing header.
                if (redirectUrl == null
                        || redirectUrl.equals("null")
                        || redirectUrl.isEmpty()) {
                    redirectUrl = null;
                    return false;
                }

                // Extract trampoline data
                String encodedTrampoline = null;
                // The match is non-greedy, so the capture stops at the first & or ; after
                // "trampoline=". Example: "trampoline=abc%3D&x=1" captures "abc%3D", which
                // URL-decoding turns into "abc=" before Base64 and JSON parsing. A value at the
                // end of the body with no terminator does not match.
                Pattern trampolinePattern =
                        Pattern.compile("trampoline=(.*?)(&|;)"); // 1st capture group: b64 tramp data

                Matcher matcher = trampolinePattern.matcher(response.body().string());

                if (matcher.find()) {
                    encodedTrampoline = matcher.group(1);
                    encodedTrampoline = URLDecoder.decode(encodedTrampoline, "UTF-8");
                    trampoline = Trampoline
                            .fromJson(
                                    new String(
                                            Base64.decode(encodedTrampoline, Base64.DEFAULT),
                                            "UTF-8"
                                    )
                            );

                    return true;
                }

            }
        } catch (IOException | RuntimeException | JSONException e) {
            DraraTixLog.e(e.getMessage(), e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }

        // Reached when no trampoline matched. redirectUrl still holds the Location value, so the
        // listener can get a URL together with false.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cancelled tasks and tasks without a listener report nothing.
        if (isCancelled() || listener == null) { return; }
        listener.onComplete(result, redirectUrl, trampoline);
    }

}
