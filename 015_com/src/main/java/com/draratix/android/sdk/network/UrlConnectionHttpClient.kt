/*
 * Performs HTTP requests with HttpURLConnection on the IO dispatcher and wraps every outcome in a
 * NetworkResult. The get, put and post methods delegate to request with a reader that returns the
 * body as a String. request applies the RequestSettings, writes an optional body, reads the
 * response through the caller's reader and turns any exception into a Failure carrying the last
 * known status code.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import com.draratix.android.sdk.extensions.readString
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends HTTP requests over an HttpURLConnection.
 *
 * @param context The context used to look up the default user agent
 */
internal class UrlConnectionHttpClient(private val context: Context) :
    NetworkController {

    override suspend fun get(
        url: String,
        settings: RequestSettings,
    ): NetworkResult<String> {
        return request(url, null, "GET", settings) { inputStream -> inputStream.readString() }
    }

    override suspend fun put(
        url: String,
        request: String,
        settings: RequestSettings
    ): NetworkResult<String> {
        return request(url, request, "PUT", settings) { inputStream -> inputStream.readString() }
    }

    override suspend fun post(
        url: String,
        request: String,
        settings: RequestSettings
    ): NetworkResult<String> {
        return request(url, request, "POST", settings) { inputStream -> inputStream.readString() }
    }

    override suspend fun <T> request(
        url: String,
        request: String?,
        method: String,
        settings: RequestSettings,
        readBody: suspend (InputStream) -> T,
    ) = withContext(Dispatchers.IO) {
        var result: NetworkResult<T>
        var responseCode = 0

        val conn = try {
            (URL(url).openConnection() as HttpURLConnection)
        } catch (e: Exception) {
            // No connection exists yet, so the reported code is 0.
            return@withContext NetworkResult.Failure(responseCode, e.toString())
        }

        // Any exception while talking to the server is reported as a failure result
        try {
            try {
                conn.instanceFollowRedirects = settings.followRedirects
                conn.readTimeout = settings.readTimeout
                conn.connectTimeout = settings.connectTimeout

                // HttpURLConnection rejects PATCH as a method, so PATCH is sent as POST with an
                // X-HTTP-Method-Override header.
                if (method != "PATCH") conn.requestMethod = method
                if (method == "PATCH") {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty(
                        "X-HTTP-Method-Override",
                        "PATCH"
                    )
                }

                conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(context))
                conn.setRequestProperty("Accept", "*/*")
                conn.setRequestProperty("Accept-Language", "en-us")
                // These are applied last, so an additional header with the same name replaces a
                // default set above.
                settings.additionalHeaders.forEach { (name, value) -> conn.setRequestProperty(name, value) }

                // A body is written only for POST, PUT or PATCH with a non-null request; for GET
                // the request argument is ignored.
                if ((method == "POST" || method == "PUT" || method == "PATCH") && request != null) {
                    val requestBytes = request.toByteArray()
                    // The length counts bytes, not characters: "é" is one character but two bytes,
                    // and the writer uses the same UTF-8 default as toByteArray.
                    conn.setFixedLengthStreamingMode(requestBytes.size)
                    conn.doOutput = true

                    conn.outputStream.writer().use { writer ->
                        writer.write(request)
                    }
                }

                val contentLength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    conn.contentLengthLong
                } else {
                    conn.contentLength.toLong()
                }

                val statusCode = conn.responseCode
                // For error statuses getInputStream throws, so the result becomes a Failure and
                // not a NetworkSuccess.
                val body = readBody(conn.inputStream)
                result = NetworkResult.NetworkSuccess(statusCode, body, conn.headerFields, contentLength)
            } finally {
                // Read in finally so the outer catch reports the real status, for example 404,
                // instead of 0.
                responseCode = conn.responseCode
                conn.disconnect()
            }
        } catch (e: Exception) {
            return@withContext NetworkResult.Failure(responseCode, e.toString())
        }
        result
    }
}
