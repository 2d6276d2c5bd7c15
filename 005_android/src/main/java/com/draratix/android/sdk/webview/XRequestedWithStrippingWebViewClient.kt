package com.draratix.android.sdk.webview

import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.draratix.android.sdk.core.CoreState
import com.draratix.android.sdk.utility.DraraTixLog

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * A [WebViewClient] that performs GET loads itself so that the request headers listed in
 * [headerPolicy] can be stripped and its extra headers added.
 */
abstract class XRequestedWithStrippingWebViewClient(
    val headerPolicy: HeaderRules
) : WebViewClient() {

    /**
     * Both values are in milliseconds and apply to every hop of a load.
     */
    val connectTimeoutMs = 15_000
    val readTimeoutMs = 30_000

    init {
        // This value is only logged. Loading does not depend on whether a response cache is
        // installed.
        val cacheActive =
            CoreState.CoreStateInstance.coreControllerInstance?.responseCacheProvider?.isResponseCacheInstalled() ?: false
        DraraTixLog.d(
            "XRequestedWithStrippingWebViewClient",
            "HTTP response cache installed: $cacheActive"
        )
    }

    companion object {
        /**
         * Resolves [location] against [base] and returns the resulting URL string, or
         * `null` if it cannot be resolved or the result is not an HTTP/HTTPS URL.
         */
        fun resolveRedirectUrl(base: String, location: String): String? = runCatching {
            val resolved = URL(URL(base), location).toString()
            resolved.takeIf {
                it.startsWith("http://", ignoreCase = true) ||
                    it.startsWith("https://", ignoreCase = true)
            }
        }.getOrNull()
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // With nothing to strip and nothing to add, the WebView's own loading is used unchanged.
        if (headerPolicy.headersToRemove.isEmpty() && headerPolicy.extraHeaders.isEmpty()) return null

        // Only GET is handled, because WebResourceRequest does not expose a request body.
        if (!request.method.equals("GET", ignoreCase = true)) return null

        // Non-HTTP schemes such as data: or file: stay with the WebView.
        val url = request.url?.toString() ?: return null
        if (!url.startsWith("http://", ignoreCase = true) &&
            !url.startsWith("https://", ignoreCase = true)
        ) {
            return null
        }

        // Strip configured headers, keeping everything else.
        val headers = request.requestHeaders.toMutableMap()
        // Keys are collected before removal so the map is not changed while it is being iterated.
        // Matching ignores case.
        headers.keys.filter { key -> headerPolicy.headersToRemove.any { it.equals(key, ignoreCase = true) } }
            .forEach { headers.remove(it) }

        // Requests that ask for identity encoding are left to the WebView.
        val rawEncoding = headers.entries
            .firstOrNull { it.key.equals("Accept-Encoding", ignoreCase = true) }
            ?.value ?: ""
        // Example: "identity;q=1" anywhere in Accept-Encoding makes this return null.
        if (rawEncoding.contains("identity;q=1", ignoreCase = true)) return null

        val cookieManager = CookieManager.getInstance()

        var currentUrl = url
        // At most 10 hops are followed. If every hop redirects, the loop ends and execution
        // reaches the max-redirects log.
        for (hop in 0 until 10) {
            var connection: HttpURLConnection? = null
            try {
                val conn = openConnection(currentUrl, headers, cookieManager.getCookie(currentUrl), headerPolicy.extraHeaders)
                connection = conn

                // Reading responseCode is what sends the request. The cookie step below needs the
                // response headers it returns.
                val code = conn.responseCode

                // Store any Set-Cookie headers so later hops get them.
                HttpResponseHelper.storeCookies(conn, cookieManager, currentUrl)

                // 304 Not Modified: let the WebView serve the load from its own cache.
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    DraraTixLog.d("XRequestedWithStrippingWebViewClient", "304 Not Modified — delegating to WebView cache: $currentUrl")
                    conn.disconnect()
                    return null
                }

                // Follow redirects manually so each hop gets the same headers and cookies.
                if (code in 300..399) {
                    // A redirect without a usable Location, or one that leaves HTTP/HTTPS, falls
                    // back to the WebView.
                    val location = conn.getHeaderField("Location") ?: return null
                    val next = resolveRedirectUrl(currentUrl, location) ?: return null
                    DraraTixLog.d("XRequestedWithStrippingWebViewClient", "Redirect $hop → $next")
                    conn.disconnect()
                    currentUrl = next
                    continue
                }

                return HttpResponseHelper.buildResponse(conn, code)
            } catch (e: IOException) {
                DraraTixLog.e("XRequestedWithStrippingWebViewClient", "Request failed for $currentUrl: ${e.message}")
                connection?.disconnect()
                return null
            }
        }

        DraraTixLog.e("XRequestedWithStrippingWebViewClient", "Max redirects (10) exceeded for $url")
        return null
    }

    fun openConnection(
        url: String,
        headers: Map<String, String>,
        cookies: String?,
        extraHeaders: Map<String, String>
    ): HttpURLConnection {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            // Automatic redirects are off so that each 3xx reaches the loop and the next hop gets
            // fresh cookies and headers.
            instanceFollowRedirects = false
            connectTimeout = this@XRequestedWithStrippingWebViewClient.connectTimeoutMs
            readTimeout = this@XRequestedWithStrippingWebViewClient.readTimeoutMs
            requestMethod = "GET"
        }

        // Forward incoming browser headers, but force our cookie jar to be authoritative below.
        for ((key, rawValue) in headers) {
            // The browser's Cookie header is dropped. The CookieManager value set below replaces
            // it.
            if (key.equals("Cookie", ignoreCase = true)) continue

            // Example: "gzip, deflate, br" becomes "gzip, deflate".
            val value = if (key.equals("Accept-Encoding", ignoreCase = true)) {
                // HttpURLConnection cannot decode `br`, so it is not offered to the server.
                rawValue.split(",")
                    .map { it.trim() }
                    .filter { !it.equals("br", ignoreCase = true) }
                    .joinToString(", ")
            } else {
                rawValue
            }
            // A header whose value is empty after filtering, such as an Accept-Encoding of only
            // "br", is not sent at all.
            if (value.isNotEmpty()) conn.setRequestProperty(key, value)
        }
        if (!cookies.isNullOrEmpty()) conn.setRequestProperty("Cookie", cookies)

        // Extra headers are applied last so they override forwarded ones; a Cookie entry is ignored.
        for ((key, value) in extraHeaders) {
            if (key.equals("Cookie", ignoreCase = true)) continue
            // setRequestProperty replaces any forwarded header with the same name.
            conn.setRequestProperty(key, value)
        }

        return conn
    }
}
