/*
 * Checks the endpoint with URLUtil.isValidUrl and, when the check fails, reports an
 * invalid-endpoint error that includes the endpoint text; a valid endpoint has no effect.
 */
package com.draratix.android.sdk.core

import android.webkit.URLUtil
import com.draratix.android.sdk.utility.ErrorType

internal class ValidateEndpointAction(private val controller: DraraTixController, private val endpoint: String) {
    suspend operator fun invoke() {
        val tracker = controller.applicationModule.errorLogger
        if (!URLUtil.isValidUrl(endpoint)) {
            tracker.errorReporter.reportError(ErrorType.HYPRErrorInvalidEndpoint, "Invalid Endpoint: $endpoint", 4)
        }
    }
}
