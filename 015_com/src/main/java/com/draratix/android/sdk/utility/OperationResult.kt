package com.draratix.android.sdk.utility

/**
 * A class which represents the result of an operation, consisting of either a successfully
 * completed Operation with a embedded result, or an error.
 */
sealed class OperationResult<out T> {

    /**
     * Represents an error condition, with a message, an error code and an optional cause.
     */
    class Failure(
        val message: String,
        val code: Int,
        val cause: Throwable? = null
    ) : OperationResult<Nothing>() {

        /**
         * Every Failure is logged as it is built, so callers need not log again.
         */
        init {
            DraraTixLog.d("Failure( code = $code, message = $message )")
        }
    }

    /**
     * Represents a successfully completed operation.
     */
    class Success<out T>(val value: T) : OperationResult<T>()
}
