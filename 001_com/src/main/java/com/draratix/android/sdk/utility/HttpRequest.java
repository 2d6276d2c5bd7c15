package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpRequest is responsible for all server to SDK communication.
 * <p>
 *     An HttpRequest is constructed via static methods, and supports GET and POST to pass in client state.
 * </p>
 */
public class HttpRequest {

    /**
     * One shared client so every request uses the same connection pool; each timeout is 30
     * seconds.
     */
    private final static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpRequest createPost(String url, RequestBody body) {
        return new HttpRequest(url, body, "POST");
    }

    public static HttpRequest createGet(String url) {
        return new HttpRequest(url, null, "GET");
    }

    /**
     * Read once at class load, so DraraTixHelper must already be able to give a user agent the first
     * time this class is used.
     */
    private final static String userAgent = DraraTixHelper.getInstance().getUserAgent();
    private final String url;
    private final RequestBody body;
    private final String method;

    private HttpRequest(String url, RequestBody body, String method) {
        this.url = url;
        this.body = body;
        this.method = method;
    }

    /**
     * Executes the HttpRequest, utilizing OkHttpClient
     */
    public Response execute() throws IOException {
        Utils.assertRunningOnBackgroundThread();
        return executeWithHeader(null, null);
    }

    /**
     * Execute the HttpRequest, adding the specified header's value for the given key to the request.
     *
     * @param key The key of the header you want to add to the request
     * @param value The value of the header you want to add to the request
     * @return The response of a successful execution of this HttpRequest
     * @throws IOException if there is a networking issue when attempting to execute a request
     */
    public Response executeWithHeader(String key, String value) throws IOException {
        Utils.assertRunningOnBackgroundThread();
        Request.Builder requestBuilder = createRequestBuilder();

        // Any method other than GET or POST leaves the builder on its default, which is GET.
        if ("GET".equals(method)) {
            requestBuilder.get();
        } else if ("POST".equals(method)) {
            requestBuilder.post(body);
        }

        // Both key and value must be set; if either is null no header is added.
        if (key != null && value != null) {
            requestBuilder.addHeader(key, value);
        }

        Request request = requestBuilder.build();
        return client.newCall(request).execute();
    }

    /**
     * Executes the HttpRequest without following the redirects provided in the request.
     *
     * @throws java.io.IOException is thrown if there is a networking issue when attempting to execute a request
     */
    public Response executeWithoutRedirect() throws IOException {
        Utils.assertRunningOnBackgroundThread();
        Request.Builder requestBuilder = createRequestBuilder();

        if ("GET".equals(method)) {
            requestBuilder.get();
        } else if ("POST".equals(method)) {
            requestBuilder.post(body);
        }

        // newBuilder shares the connection pool and timeouts of the main client and only switches
        // off redirects, so 3xx responses reach the caller.
        return client.newBuilder()
                .followRedirects(false)
                .build().newCall(requestBuilder.build()).execute();
    }

    /**
     * Enqueues the HttpRequest, utilizing OkHttpClient to execute the HttpRequest asynchronously.
     *
     * @param responseCallback Will receive the result of the HttpRequest as a response object or an IOException if there was
     *                 an issue with the networking of executing the request
     */
    public void enqueue(Callback responseCallback) {
        // No thread check here, unlike the blocking methods; OkHttp runs the call and the callback
        // on its own threads.
        Request.Builder requestBuilder = createRequestBuilder();

        if ("GET".equals(method)) {
            requestBuilder.get();
        } else if ("POST".equals(method)) {
            requestBuilder.post(body);
        }

        client.newCall(requestBuilder.build()).enqueue(responseCallback);
    }

    private Request.Builder createRequestBuilder() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url)
                .header("User-Agent", userAgent)
                .addHeader("content-type","application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", "en-us");

        return requestBuilder;
    }

}
