package com.draratix.android.sdk.network

import androidx.annotation.Keep

/**
 * Response from preforming a request
 *
 */
@Keep
public sealed class NetworkResponse<out T> {

    /**
     * Success response
     *
     * @property code int code of the response
     * @property value passed in value of type [T]
     * @property headers map of headers of the response from the server
     * @property length long found in the content length property of the response
     */
    @Keep
    public class Success<out T>(
        override val code: Int,
        public val value: T,
        public val headers: Map<String, List<String>>,
        public val length: Long
    ): NetworkResponse<T>()

    /**
     * Failure response
     *
     * @property code int code of the response
     * @property errorMessage String message of the error
     */
    @Keep
    public class Failure<out T>(
        override val code: Int,
        public val errorMessage: String
    ): NetworkResponse<T>()

    /**
     * code returned from the request
     */
    public abstract val code: Int

    /**
     * @return [Boolean] that returns true is the [code] is in the range of 200-299.
     */
    public fun isResponseCodeSuccessful(): Boolean = code in 200..299

    /**
     * @return [Boolean] that returns true is the [code] is in the range of 300-308.
     */
    public fun isResponseCodeARedirect(): Boolean = code in 300..308
}
