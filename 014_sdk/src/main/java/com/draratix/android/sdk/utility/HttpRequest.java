package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A simple helper class to wrap a request.
 */
public class HttpRequest {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final String _url;
    private final RequestBody requestBody;
    private final String _method;
    /**
     * Read once when the class is first loaded, so a user agent set later is not picked up.
     */
    private static final String _userAgent = DraraTixHelper.getInstance().getUserAgent();
    /**
     * Built when the class loads; getOkHttpClient() creates it again only if it was set to null.
     */
    private static OkHttpClient okHttpClient = getOkHttpClient();

    private static final String POST_METHOD = "POST";
    private static final String GET_METHOD = "GET";
    private static final String PUT_METHOD = "PUT";

    /**
     * Create a POST request.
     *
     * @param url  The url for the request
     * @param body The json body of the POST
     * @return a completed HttpRequest. Call {@link HttpRequest#execute()} for result
     */
    public static HttpRequest createPost(String url, JSONObject body) {
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, body.toString()), POST_METHOD);
    }

    /**
     * Create a PUT request.
     *
     * @param url  Url for the request
     * @param body The json body for the PUT
     * @return a completed HttpRequest. Call {@link HttpRequest#execute()} for result
     */
    public static HttpRequest createPut(String url, JSONObject body) {
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, body.toString()), PUT_METHOD);
    }

    /**
     * Create a GET request.
     *
     * @param url Url for the request
     * @return a completed HttpRequest. Call {@link HttpRequest#execute()} for result
     */
    public static HttpRequest createGet(String url) {
        // GET has no body; for POST and PUT requestBody is always set, because they are built only
        // through the factories.
        return new HttpRequest(url, null, GET_METHOD);
    }

    private HttpRequest(String url, RequestBody body, String httpVerb) {
        _url = url;
        requestBody = body;
        _method = httpVerb;
    }

    /**
     * Execute the request and retrieve the result. This call will block the current thread.
     *
     * @return The response of the request.
     * @throws IOException if the request cannot be executes. IOException is thrown on network failure.
     */
    public Response execute() throws IOException {
        Utils.assertRunningOnBackgroundThread();

        return executeWithHeader(null, null);
    }

    /**
     * Execute the request and retrieve the result. This call will block the current thread.
     *
     * @return The response of the request.
     * @throws IOException if the request cannot be executes. IOException is thrown on network failure.
     */
    public Response executeWithHeader(String header, String headerValue) throws IOException {
        Utils.assertRunningOnBackgroundThread();

        Request.Builder builder = getBuilder();

        if (header != null && headerValue != null) {
            builder.addHeader(header, headerValue);
        }

        Request request = builder.build();

        // Calls through getOkHttpClient() so that a client swapped in by setOkHttpClient is the
        // one used.
        return getOkHttpClient().newCall(request).execute();
    }

    /**
     * Execute the request and retrieve the result without following redirects. This call will block the current thread.
     *
     * @return The response of the request.
     * @throws IOException if the request cannot be executes. IOException is thrown on network failure.
     */
    public Response executeWithoutRedirect() throws IOException {
        Utils.assertRunningOnBackgroundThread();

        Request.Builder builder = getBuilder();

        // newBuilder() starts from the shared client's settings, so the timeouts carry over and
        // only redirects are turned off for this call.
        return getOkHttpClient().newBuilder()
                .followRedirects(false)
                .build()
                .newCall(builder.build())
                .execute();
    }

    /**
     * Does not assert a background thread, because OkHttp runs the call on its own dispatcher and
     * calls the callback from there.
     */
    public void enqueue(Callback callback) {
        Request.Builder builder = getBuilder();

        getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    private Request.Builder getBuilder() {
        Request.Builder builder = getBaseRequestBuilder();

        // Any method other than these three leaves the builder at OkHttp's default, which is GET.
        if (GET_METHOD.equals(_method)) {
            builder.get();
        } else if (POST_METHOD.equals(_method)) {
            builder.post(requestBody);
        } else if (PUT_METHOD.equals(_method)) {
            builder.put(requestBody);
        }
        return builder;
    }

    protected Request.Builder getBaseRequestBuilder() {
        Request.Builder builder = new Request.Builder()
                .url(_url)
                .header("User-Agent", _userAgent)
                .addHeader("content-type", MediaType.parse("application/json; charset=utf-8").toString())
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "en-us");
        return builder;
    }

    /**
     * Get an instance of http client with connect, write and read timeouts set
     *
     * @return the client
     */
    public static OkHttpClient getOkHttpClient() {
        // This check is not synchronized, so two threads calling at once may each build a client;
        // the last one stored is kept.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    @Deprecated
    static void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }
}
