/*
 * Reports an invalid-endpoint error through the analytics sender's error reporter when URLUtil
 * rejects the endpoint; nothing is thrown, and a valid endpoint does nothing.
 */
package com.draratix.android.sdk.core

import android.webkit.URLUtil
import com.draratix.android.sdk.utility.ErrorType

internal fun DraraTixController.validateEndpoint(endpoint: String) = with(applicationModule.analyticsSender) {
    if (!URLUtil.isValidUrl(endpoint)) {
        val msg = "Invalid Endpoint: $endpoint"
        cecErrorReporter.reportError(
            ErrorType.HYPRErrorInvalidEndpoint,
            msg,
            4
        )
    }
}
