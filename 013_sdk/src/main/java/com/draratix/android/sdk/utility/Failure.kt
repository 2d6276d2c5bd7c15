package com.draratix.android.sdk.utility

/**
 * This class extends [Result] and is utilized to wrap failures.
 */
class Failure(
    val message: String,
    val code: Int,
    val cause: Throwable?
) : Result() {
    init {
        // Every Failure is logged at debug level on construction, so it only reaches logcat when
        // logging is enabled.
        DraraTixLog.d("Result.Failure", "Failure( code = $code, message = $message )")
    }
}
