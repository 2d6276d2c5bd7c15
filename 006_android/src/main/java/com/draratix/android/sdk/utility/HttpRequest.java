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
 * Convenience methods for making HTTP requests.
 */
public class HttpRequest {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final RequestBody body;
    private final String method;

    /**
     * Read once when the class loads, so DraraTixHelper must already be able to supply the user
     * agent at that point.
     */
    private static final String userAgent = DraraTixHelper.getInstance().getUserAgent();
    /**
     * One client is shared by every request, with 30-second connect, write and read timeouts.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build();

    /**
     * Creates a POST request.
     * @param url
     * @param json
     * @return newly created HttpRequest
     */
    public static HttpRequest createPost(String url, JSONObject json) {
        // The JSON is serialized now; changes to the object made later are not sent.
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, json.toString()), "POST");
    }

    /**
     * Creates a PUT request.
     * @param url
     * @param json
     * @return newly created HttpRequest
     */
    public static HttpRequest createPut(String url, JSONObject json) {
        return new HttpRequest(url, RequestBody.create(MEDIA_TYPE_JSON, json.toString()), "PUT");
    }

    /**
     * Creates a GET request.
     * @param url
     * @return newly created HttpRequest
     */
    public static HttpRequest createGet(String url) {
        return new HttpRequest(url, null, "GET");
    }

    private HttpRequest(String url, RequestBody body, String method) {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    /**
     * Executes the request synchronously; intended to be called from a background thread.
     * @return a response
     * @throws IOException
     */
    public Response execute() throws IOException {
        Utils.assertRunningOnBackgroundThread();
        return executeWithHeader(null, null);
    }

    /**
     * Executes the request synchronously; intended to be called from a background thread.
     * @param key request header key
     * @param value request header value
     * @return a response
     * @throws IOException
     */
    public Response executeWithHeader(String key, String value) throws IOException {
        Utils.assertRunningOnBackgroundThread();
        Request.Builder builder = buildRequestBuilder();
        // The header is added only when both key and value are non-null.
        if (key != null && value != null) {
            builder.addHeader(key, value);
        }
        Request request = builder.build();
        return client.newCall(request).execute();
    }

    /**
     * Executes the request synchronously without following redirects; intended to be called
     * from a background thread.
     * @return a response
     * @throws IOException
     */
    public Response executeWithoutRedirect() throws IOException {
        Utils.assertRunningOnBackgroundThread();
        Request.Builder builder = buildRequestBuilder();
        // Derived from the shared client so it keeps the same timeouts, with redirects turned off.
        OkHttpClient noRedirectClient = client.newBuilder().followRedirects(false).build();
        return noRedirectClient.newCall(builder.build()).execute();
    }

    /**
     * Executes the request asynchronously
     * @param callback callback executed when request comes back
     */
    public void enqueue(Callback callback) {
        // Unlike the execute methods, this does not check which thread it runs on.
        Request.Builder builder = buildRequestBuilder();
        client.newCall(builder.build()).enqueue(callback);
    }

    private Request.Builder buildRequestBuilder() {
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url)
                .header("User-Agent", userAgent)
                .addHeader("content-type", MEDIA_TYPE_JSON.toString())
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "en-us");

        // Only GET, POST and PUT set a method; POST and PUT need a non-null body.
        if ("GET".equals(method)) {
            requestBuilder.get();
        } else if ("POST".equals(method)) {
            requestBuilder.post(body);
        } else if ("PUT".equals(method)) {
            requestBuilder.put(body);
        }

        return requestBuilder;
    }

    /**
     * Has no effect.
     * @param client ignored
     * @deprecated Do not use.
     */
    @Deprecated
    public static void setOkHttpClient(OkHttpClient client) {
    }
}
