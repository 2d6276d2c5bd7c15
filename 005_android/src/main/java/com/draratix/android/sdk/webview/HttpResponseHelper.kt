package com.draratix.android.sdk.webview

import android.webkit.CookieManager
import android.webkit.WebResourceResponse

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.util.Locale

/**
 * Helpers that turn an [HttpURLConnection] into a [WebResourceResponse] and copy its
 * cookies into the WebView's [CookieManager].
 */
object HttpResponseHelper {

    /**
     * A zero-length stream shared across responses. Every read returns end of stream, so sharing
     * it changes nothing.
     */
    val EMPTY_STREAM = ByteArrayInputStream(ByteArray(0))

    /**
     * Stores all `Set-Cookie` headers from [connection] into [cookieManager] keyed by [url].
     * Called before any status code check so cookies from intermediate hops are always kept.
     */
    fun storeCookies(
        connection: HttpURLConnection,
        cookieManager: CookieManager,
        url: String
    ) {
        // Index 0 is the status line, whose key is null, so counting starts at 1. The sequence
        // stops at the first null key. flush is called only when at least one cookie was stored.
        generateSequence(1) { i ->
            i + 1
        }
            .map { i ->
                Pair(connection.getHeaderFieldKey(i), connection.getHeaderField(i))
            }
            .takeWhile { (key, _) -> key != null }
            .mapNotNull { (key, value) -> if (key.equals("Set-Cookie", ignoreCase = true)) value else null }
            .toList()
            .takeIf { it.isNotEmpty() }
            ?.also { setCookies -> setCookies.forEach { cookieManager.setCookie(url, it) } }
            ?.also { cookieManager.flush() }
    }

    /**
     * Builds a [WebResourceResponse] for [status] from [connection].
     *
     * The body stream is wrapped in [ConnectionInputStream]; when there is no body the
     * connection is disconnected and an empty stream is used.
     */
    fun buildResponse(
        connection: HttpURLConnection,
        status: Int
    ): WebResourceResponse {
        val contentTypeHeader = connection.getHeaderField("Content-Type")
        // Example: "text/html; charset=\"UTF-8\"" gives mimeType "text/html" and encoding "UTF-8".
        // A missing or blank header gives nulls for both.
        val (mimeType, encoding) = if (contentTypeHeader.isNullOrBlank()) {
            Pair(null, null)
        } else {
            val parts = contentTypeHeader.split(";").map { it.trim() }
            val first = parts.firstOrNull()?.takeIf { it.isNotEmpty() }
            val charset = parts
                .drop(1)
                .firstOrNull { it.lowercase(Locale.US).startsWith("charset=") }
                ?.substringAfter("=")
                ?.trim()
                ?.trim('"')
            Pair(first, charset)
        }

        // Error statuses carry their body on the error stream.
        val stream = (if (status >= 400) connection.errorStream else connection.inputStream)
            ?.let { ConnectionInputStream(connection, it) }
            ?: run {
                connection.disconnect()
                EMPTY_STREAM
            }

        // Fall back when the server sent no reason phrase.
        val reason = connection.responseMessage?.takeIf { it.isNotEmpty() }
            ?: if (status == HttpURLConnection.HTTP_OK) "OK" else ""

        val headers = readResponseHeaders(connection)

        return WebResourceResponse(mimeType, encoding, status, reason, headers, stream)
    }

    /** Reads every response header from [connection], joining repeated names with ", ". */
    fun readResponseHeaders(connection: HttpURLConnection): LinkedHashMap<String, String> =
        generateSequence(1) { i ->
            i + 1
        }
            .map { i ->
                Pair(connection.getHeaderFieldKey(i), connection.getHeaderField(i) ?: "")
            }
            .takeWhile { (k, _) -> k != null }
            .filter { (key, _) -> !key.isNullOrEmpty() }
            .fold(LinkedHashMap<String, String>()) { acc, (key, value) ->
                val name = key!!
                // Example: two "Vary" headers, "Accept" and "Origin", become "Accept, Origin".
                // Insertion order keeps the first position of each name.
                acc[name] = acc[name].let { existing -> if (existing != null) "$existing, $value" else value }
                acc
            }
}
