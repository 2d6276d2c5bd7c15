/*
 * Sends HTTP requests through HttpURLConnection on the IO dispatcher and wraps the outcome in a
 * NetworkResponse. All three verb helpers delegate to request, which sets up the connection,
 * writes any POST or PUT body, reads the status and then hands the open response stream to the
 * caller's callback before disconnecting. Any exception becomes a Failure, so callers get a result
 * rather than a thrown error.
 */
package com.draratix.android.sdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AndroidRuntimeException
import android.webkit.WebSettings

import androidx.annotation.Keep

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.extensions.readText

import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext

/**
 * Http network controller to make network calls to a server
 *
 * @property context required to get the web view default user agent
 */
@ExperimentalCoroutinesApi
@Keep
public class HttpNetworkController(private val context: Context) : NetworkController {

    /**
     * Returns a fixed string under Robolectric, the WebView user agent on Lollipop and later, an
     * empty string if WebView fails, and null on older versions.
     */
    @SuppressLint("NewApi")
    private fun getWebViewDefaultUserAgent(): String? {
        return try {
            // This lookup succeeds only when the Robolectric test runner is on the classpath.
            Class.forName("org.robolectric.Robolectric")
            "RobolectricUserAgent"
        } catch (e: ClassNotFoundException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Line breaks are replaced with spaces because a header value has to stay on
                    // one line.
                    WebSettings.getDefaultUserAgent(context).replace("\n", " ")
                } catch (e: AndroidRuntimeException) {
                    DraraTixLog.e("WebView may have been updated while app was in session.")
                    ""
                }
            } else {
                null
            }
        }
    }

    override suspend fun <T> request(
        url: String,
        body: String?,
        method: String,
        connectionConfiguration: ConnectionConfiguration,
        response: suspend (InputStream) -> T
    ): NetworkResponse<T> = withContext(Dispatchers.IO) {
        // The outer try turns URL parsing or connection errors into a Failure, while the inner try
        // makes sure an opened connection is disconnected.
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.apply {
                    instanceFollowRedirects = connectionConfiguration.followRedirect
                    readTimeout = connectionConfiguration.readTimeout
                    connectTimeout = connectionConfiguration.connectionTimeout
                    requestMethod = method
                    setRequestProperty("User-Agent", getWebViewDefaultUserAgent())
                    setRequestProperty("Accept", "*/*")
                    setRequestProperty("Accept-Language", "en-us")
                }

                // A body passed with any other method, such as GET, is ignored.
                if ((method == "POST" || method == "PUT") && body != null) {
                    // The fixed length is in bytes of the encoded body, not in characters
                    connection.setFixedLengthStreamingMode(body.toByteArray(Charsets.UTF_8).size)
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    // The body has to be written before the response is read, because reading the
                    // response sends the request.
                    OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body) }
                }

                // contentLengthLong is only available from API 24 (N), and both forms return -1
                // when the length is unknown.
                val contentLength = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connection.contentLengthLong
                } else {
                    connection.contentLength.toLong()
                }

                // Reading the status code sends the request if it has not been sent already.
                val responseCode = connection.responseCode

                val stream: InputStream = connection.inputStream

                // The callback has to consume the stream here, since the finally block disconnects
                // right after.
                val valueResponse = response(stream)

                NetworkResponse.Success(
                    code = responseCode,
                    value = valueResponse,
                    headers = connection.headerFields,
                    length = contentLength
                )
            } finally {
                connection.disconnect()
            }
        } catch (ex: Exception) {
            // Code 0 marks a request that produced no usable response, such as a timeout, a bad
            // URL or an error status that made the input stream throw.
            NetworkResponse.Failure(
                code = 0,
                errorMessage = ex.toString()
            )
        }
    }

    override suspend fun getRequest(
        url: String,
        connectionConfiguration: ConnectionConfiguration
    ): NetworkResponse<String> {
        // Relies on the interface defaults of GET and a null body.
        return request(
            url = url,
            connectionConfiguration = connectionConfiguration,
            response = { it.readText() }
        )
    }

    override suspend fun putRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration
    ): NetworkResponse<String> {
        // Sends the body as JSON and reads the whole reply as text.
        return request(
            url = url,
            body = body,
            method = "PUT",
            connectionConfiguration = connectionConfiguration,
            response = { it.readText() }
        )
    }

    override suspend fun postRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration
    ): NetworkResponse<String> {
        return request(
            url = url,
            body = body,
            method = "POST",
            connectionConfiguration = connectionConfiguration,
            response = { it.readText() }
        )
    }
}
