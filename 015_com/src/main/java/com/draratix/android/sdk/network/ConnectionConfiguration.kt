package com.draratix.android.sdk.network

import androidx.annotation.Keep

/**
 * Configuration to apply to http(s) requests
 *
 * @param followRedirect boolean if redirects should be followed
 * @param readTimeout int timeout in milliseconds for read request
 * @param connectionTimeout int timeout in milliseconds for creating connection
 */
@Keep
public class ConnectionConfiguration(
    public val followRedirect: Boolean = INSTANCE_FOLLOWS_REDIRECTS,
    public val readTimeout: Int = READ_TIMEOUT,
    public val connectionTimeout: Int = CONNECT_TIMEOUT
) {
    private companion object {
        /**
         * Both timeouts default to 30,000 ms, which is 30 seconds; zero is passed through to
         * HttpURLConnection, where it means no timeout.
         */
        private const val READ_TIMEOUT = 30_000
        private const val CONNECT_TIMEOUT = 30_000
        private const val INSTANCE_FOLLOWS_REDIRECTS = true
    }
}
