package com.draratix.android.sdk.network

/**
 * Settings to be used by [UrlConnectionHttpClient]
 *
 * @param followRedirects Whether or not to follow HTTP redirects
 * @param readTimeout The amount of time in ms to wait between reads from the server
 * @param connectTimeout The amount of time in ms to wait before timing out a connection attempt
 * @param additionalHeaders Any additional headers to attach to the request
 */
internal class RequestSettings(
    val followRedirects: Boolean = true,
    val readTimeout: Int = 30_000,
    val connectTimeout: Int = 30_000,
    val additionalHeaders: MutableMap<String, String> = HashMap()
)
