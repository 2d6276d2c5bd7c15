package com.draratix.android.sdk.network

import androidx.annotation.Keep

import java.io.InputStream

/**
 * Makes network calls to a server
 *
 */
@Keep
public interface NetworkController {

    /**
     * Creates an http request with the given [method] to the provided url. Provides the response stream to the provided
     * [response] function returning a [NetworkResponse] with the output of the [response] method
     *
     * @param url String reflecting the endpoint of the request
     * @param body optional json string sent with POST and PUT requests
     * @param method http method of the request
     * @param connectionConfiguration
     * @param response suspend method returning [T] if successful
     *
     * @return [NetworkResponse] returning success with the response of type [T] if successful and a
     * failure with an error message
     */
    public suspend fun <T> request(
        url: String,
        body: String? = null,
        method: String = "GET",
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration(),
        response: suspend (InputStream) -> T
    ): NetworkResponse<T>

    /**
     * Call endpoint with method of GET
     *
     * @param url String reflecting the endpoint of the request
     * @param connectionConfiguration
     */
    public suspend fun getRequest(
        url: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>

    /**
     * Call endpoint with method of PUT with provided json data to send to the endpoint
     *
     * @param url String reflecting the endpoint of the request
     * @param body json string to send to the endpoint
     * @param connectionConfiguration
     */
    public suspend fun putRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>

    /**
     * Call endpoint with method of POST with provided json data to send to the endpoint
     *
     * @param url String reflecting the endpoint of the request
     * @param connectionConfiguration
     */
    public suspend fun postRequest(
        url: String,
        body: String,
        connectionConfiguration: ConnectionConfiguration = ConnectionConfiguration()
    ): NetworkResponse<String>
}
