/*
 * Wraps OkHttp requests for the SDK. Factory methods fix the URL, the method and an optional JSON
 * body, and the constructor also captures a user agent. Each execution builds a fresh OkHttp
 * request with the same fixed headers. It then runs the request synchronously, asserting a
 * background thread, or asynchronously through enqueue. All calls go through one static
 * OkHttpClient, which is also the one cancel(tag) searches.
 */
package com.draratix.android.sdk.utility;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;
import android.webkit.WebSettings;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequest {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String POST_METHOD = "POST";
    private static final String GET_METHOD = "GET";
    private static final String PUT_METHOD = "PUT";

    /**
     * Created when the class initialises; getOkHttpClient builds a new one whenever this field is
     * null.
     */
    private static OkHttpClient okHttpClient = getOkHttpClient();

    @NonNull
    public static HttpRequest createPost(final String url, final JSONObject json) {
        // The JSONObject is serialised here, once, so later changes to it are not part of the
        // body.
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json.toString());
        return new HttpRequest(url, requestBody, POST_METHOD);
    }

    @NonNull
    public static HttpRequest createPost(final String url, final String jsonString) {
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonString);
        return new HttpRequest(url, requestBody, POST_METHOD);
    }

    @NonNull
    public static HttpRequest createPut(final String url, final JSONObject json) {
        final RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json.toString());
        return new HttpRequest(url, requestBody, PUT_METHOD);
    }

    @NonNull
    public static HttpRequest createGet(final String url) {
        // GET carries no body, and getBuilder attaches none for this method.
        return new HttpRequest(url, null, GET_METHOD);
    }

    private final String _url;
    private final String _method;
    private final String userAgent;
    private final RequestBody requestBody;

    private HttpRequest(final String url, final RequestBody requestBody, final String method) {
        this._url = url;
        this.requestBody = requestBody;
        this._method = method;
        // Computed at each construction, so on a device every new request queries WebView's
        // default user agent.
        userAgent = getWebViewDefaultUserAgent();
    }

    @NonNull
    public Response execute() throws IOException, IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();

        return executeWithHeader(null, null);
    }

    @NonNull
    public Response executeWithHeader(final String headerName, final String headerValue) throws IOException,
            IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();

        final Request.Builder builder = getBuilder();

        // The extra header is added only when both name and value are non-null, so execute()
        // passes nulls to send the base headers alone.
        if (headerName != null && headerValue != null) {
            builder.addHeader(headerName, headerValue);
        }

        final Request request = builder.build();

        // Blocks until the response arrives; the caller owns the returned Response and must close
        // it.
        return HttpRequest.getOkHttpClient().newCall(request).execute();
    }

    @NonNull
    public Response executeWithoutRedirect() throws IOException, IllegalArgumentException {
        Utils.assertRunningOnBackgroundThread();

        final Request.Builder builder = getBuilder();

        // newBuilder derives a client that shares the shared client's connection pool and
        // dispatcher but returns 3xx responses instead of following them.
        final OkHttpClient followRedirectsFalse = HttpRequest.getOkHttpClient()
                .newBuilder()
                .followRedirects(false)
                .build();

        final Call call = followRedirectsFalse.newCall(builder.build());

        return call.execute();
    }

    /**
     * The tag lets cancel(tag) find this call later; the callback runs on an OkHttp worker thread.
     */
    public void enqueue(final String tag, final Callback callback) throws IllegalArgumentException {
        final Request.Builder builder = getBuilder().tag(tag);

        HttpRequest.getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    public void enqueue(final Callback callback) throws IllegalArgumentException {
        final Request.Builder builder = getBuilder();

        HttpRequest.getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    /**
     * Use this for calls to server where we don't care about the response
     */
    public void enqueue() throws IllegalArgumentException {
        // Fire-and-forget: failures are ignored, and a response body is closed so its connection
        // can be reused.
        enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    response.body().close();;
                }
            }
        });
    }

    /**
     * Only calls already running in the shared dispatcher are checked; a queued call with the same
     * tag is not cancelled.
     */
    public void cancel(final String tag) {
        for (final Call call: HttpRequest.getOkHttpClient().dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }

    /**
     * Adds the method-specific part to the base builder; POST and PUT send the body given at
     * creation.
     */
    private Request.Builder getBuilder() throws IllegalArgumentException {
        final Request.Builder builder = getBaseRequestBuilder();

        if (HttpRequest.GET_METHOD.equals(_method)) {
            builder.get();
        } else if (HttpRequest.POST_METHOD.equals(_method)) {
            builder.post(requestBody);
        } else if (HttpRequest.PUT_METHOD.equals(_method)) {
            builder.put(requestBody);
        }

        return builder;
    }

    @NonNull
    protected Request.Builder getBaseRequestBuilder() throws IllegalArgumentException {
        final Request.Builder r = new Request.Builder();
        // header() replaces any earlier User-Agent while addHeader() appends, and the JSON
        // content-type and Accept headers are sent on GET requests too.
        r.url(_url).header("User-Agent", userAgent)
                .addHeader("content-type", MediaType.parse("application/json; charset=utf-8").toString())
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "en-us");

        return r;
    }

    // The SDK shares a single lazily created OkHttpClient instance
    @NonNull
    public static OkHttpClient getOkHttpClient() {
        // Connect, write and read timeouts are each 30 seconds.
        if (okHttpClient == null) {
            okHttpClient =
                    new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
        }

        return okHttpClient;
    }

    @Deprecated
    static void setOkHttpClient(final OkHttpClient mockClient) {
        // Replaces the shared client, so every later execution and cancel in the process uses this
        // one.
        HttpRequest.okHttpClient = mockClient;
    }

    @NonNull
    @SuppressLint("NewApi")
    private static String getWebViewDefaultUserAgent() {
        // When Robolectric is on the classpath, a fixed agent string is returned and no WebView is
        // queried.
        try {
            Class.forName("org.robolectric.Robolectric");
            return "RobolectricUserAgent";

        } catch (ClassNotFoundException e) {
            if (Build.VERSION.SDK_INT >= DraraTixConstants.VERSION_CODES.LOLLIPOP) {
                try {
                    // Line breaks are replaced with spaces because HTTP header values cannot
                    // contain them.
                    return WebSettings.getDefaultUserAgent(DraraTixHelper.getContext()).replace("\n", " ");
                } catch (AndroidRuntimeException exception) {
                    DraraTixLog.e("WebView may have been updated while app was in session.");
                    // Falls back to an empty user agent when the WebView lookup throws.
                    return "";
                }
            } else {
                // Below API 21 no agent is produced.
                return null;
            }
        }
    }
}
