/*
 * Reports client-side errors to a remote endpoint and lets page JavaScript do the same. When it is
 * built, it registers itself as a JS interface on the given web view. Page scripts can then change
 * the endpoint and the severity threshold, or report a validation error. Native calls and JS calls
 * both end in sendClientError, which drops anything below the threshold. It then builds a JSON
 * body from the collected parameters, the message, the error type and the logged messages, and
 * posts it asynchronously.
 */
package com.draratix.android.sdk.analytics

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.draratix.android.sdk.model.ParameterCollectorIf
import com.draratix.android.sdk.utility.HttpRequest
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.Utils

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Endpoint and threshold default to the companion values but can be changed at runtime, from
 * native code or from JavaScript.
 */
class ClientErrorController(errorReportingEndpoint: String = DEFAULT_URL,
                            errorSeverityLevel: Int = DEFAULT_SEVERITY,
                            val queryParams: ParameterCollectorIf,
                            val webView: WebView
) : ClientErrorControllerIf, ClientErrorControllerIf.ErrorControllerJSListenerIf {

    var errorReportingEndpoint = errorReportingEndpoint

    var errorSeverityLevel = errorSeverityLevel

    init {
        // Registered in init, so page scripts can call the @JavascriptInterface methods under this
        // name as soon as the object exists.
        webView.addJavascriptInterface(this, "HYPRErrorController")
    }

    @JavascriptInterface
    override fun setErrorConfiguration(errorReportingEndpoint: String, errorSeverityLevel: Int) {
        this.errorSeverityLevel = errorSeverityLevel

        if (Utils.isValidUrl(errorReportingEndpoint)) {
            this.errorReportingEndpoint = errorReportingEndpoint
        } else {
            sendClientError(
                DraraTixErrorType.HYPRErrorInvalidEndpoint,
                "Invalid Endpoint: ${errorReportingEndpoint}",
                SEVERITY_4
            )
        }
    }

    @JavascriptInterface
    override fun sendClientErrorCapture(validationErrorCollection: String, errorType: String, errorMessage: String, validationErrorSeverity: Int) {
        // Every JS capture is reported as a JSON validation error with the caller's message and
        // severity.
        sendClientError(DraraTixErrorType.HYPRErrorTypeJsonValidation, errorMessage, validationErrorSeverity)
    }

    override fun sendClientError(draraTixErrorType: DraraTixErrorType, errorMessage: String, severity: Int) {
        // The threshold is inclusive: with the default of 3, severities 3, 4 and 5 are sent and 1
        // and 2 are dropped.
        if (severity < errorSeverityLevel) {
            return
        }

        val requestParams: JSONObject

        try {
            requestParams = queryParams.getParameters()
            requestParams.put("errorMessage", errorMessage)
            requestParams.put(
                "errorTypeKey",
                Integer.toString(draraTixErrorType.ordinal))

            requestParams.put("value", DraraTixLog.getLoggedMessages())
        } catch (e: JSONException) {
            // A JSON failure abandons the report; nothing is sent.
            Utils.assertThisShouldNeverBeCalled(e.message)
            return
        }

        val request: HttpRequest = HttpRequest.createPost(errorReportingEndpoint, requestParams)

        try {
            // enqueue returns at once, and the outcome is only logged in the callbacks, so callers
            // never learn whether the report arrived.
            request.enqueue(object : Callback {
                override fun onFailure(call: Call, error: IOException) {
                    DraraTixLog.e(error.message, error)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        DraraTixLog.d("Successfully sent client error captures")
                    } else {
                        DraraTixLog.e("Failed to make http request. response: " + response.toString())
                    }

                    // The response body is closed in both branches to release the connection.
                    response.body()?.close()
                }
            })

        } catch (e: IllegalArgumentException) {
            // Only the enqueue is guarded; an IllegalArgumentException there is logged and the
            // report is dropped.
            DraraTixLog.e("Error sending client error capture - " + e.message)
        }
    }

    companion object {
        const val SEVERITY_1 = 1
        const val SEVERITY_2 = 2
        const val SEVERITY_3 = 3
        const val SEVERITY_4 = 4
        const val SEVERITY_5 = 5

        /**
         * Built once when the companion is initialized, from the base URL at that moment.
         */
        val DEFAULT_URL: String = DraraTixProperties.getBaseUrl() + "client_error_captures"
        val DEFAULT_SEVERITY: Int = SEVERITY_3
    }
}
