/*
 * Sends analytics and reward-completion traffic, either by evaluating calls on a JavaScript event
 * controller through the JS engine or by posting JSON bodies through the network controller. The
 * three endpoint URLs start from the base URL in DraraTixProperties, and the setters can replace
 * them at runtime; a setter keeps the old value and reports a client error when validation fails.
 * Sharing and duration posts assert that they run on the main thread. Completion requests return
 * every outcome as a CompletionResult instead of throwing.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResult
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.UrlValidator
import org.json.JSONException
import org.json.JSONObject

internal class AnalyticsTrackerImpl(
    private val jsEngine: JsEngine,
    private val distributorId: String,
    private val userId: String,
    private val baseParameters: BaseParameters,
    private val clientErrorController: ClientErrorController,
    private val networkController: NetworkController,
    private val threadAssert: ThreadAssert
) : EventController {

    /**
     * The set*Url methods overwrite these defaults, and each later post reads the current value.
     */
    private var sharingUrl: String = "${DraraTixProperties.baseUrl}/sharings"
    private var viewingUrl: String = "${DraraTixProperties.baseUrl}/viewings"
    private var completionUrl: String = "${DraraTixProperties.baseUrl}/offer_completion/complete"

    override suspend fun setSharingUrl(url: String) {
        if (UrlValidator.isValid(url)) {
            sharingUrl = url
        } else {
            reportInvalidEndpoint(url)
        }
    }

    override suspend fun setCompletionUrl(url: String) {
        if (UrlValidator.isValid(url)) {
            completionUrl = url
        } else {
            reportInvalidEndpoint(url)
        }
    }

    override suspend fun setViewingUrl(url: String) {
        if (UrlValidator.isValid(url)) {
            viewingUrl = url
        } else {
            reportInvalidEndpoint(url)
        }
    }

    /**
     * The rejected URL goes into the message, so it appears in the client error report.
     */
    private fun reportInvalidEndpoint(url: String) {
        clientErrorController.reportError(
            ErrorType.HYPRErrorInvalidEndpoint,
            "Invalid Endpoint: $url",
            4
        )
    }

    /**
     * JSONObject.quote wraps each argument in double quotes and escapes its contents, so a value
     * such as a"b reaches the script as the literal "a\"b" and does not break the call.
     */
    override suspend fun sendWebTrafficVisitEvent(eventData: String, campaignId: String) {
        jsEngine.evaluateJavascript(
            "HYPREventController.sendWebTrafficVisitEvent(${JSONObject.quote(eventData)}, ${JSONObject.quote(campaignId)})"
        )
    }

    override suspend fun sendPixelTrackingEvents(eventData: String) {
        jsEngine.evaluateJavascript("HYPREventController.sendPixelTrackingEvents(${JSONObject.quote(eventData)})")
    }

    override suspend fun sendWebTrafficTimeSpent(webViewTrackingUrl: String, data: JSONObject) {
        jsEngine.evaluateJavascript(
            "HYPREventController.sendWebTrafficTimeSpent(${JSONObject.quote(webViewTrackingUrl)}, ${JSONObject.quote(data.toString())})"
        )
    }

    override suspend fun sendCompletionRequest(
        eventData: String,
        rewardToken: String,
        completeUrl: String,
        creativeId: String
    ): CompletionResult {
        // These defaults are used if the request succeeds at the network layer but isSuccess is
        // false, giving an error with status 0 and the generic message.
        var statusCode = 0
        var errorString = "Error sending completion request"
        try {
            // The base parameters form the body, and the four request values are added on top:
            // completeUrl goes under the token key and creativeId under viewing_id.
            val json = baseParameters.toJson()
            json.put("uid", eventData)
            json.put("reward_token", rewardToken)
            json.put("token", completeUrl)
            json.put("viewing_id", creativeId)

            // The request always goes to the stored completionUrl; the completeUrl argument
            // travels only inside the body.
            val response = networkController.postRequest(completionUrl, json.toString())
            if (response is NetworkResult.NetworkSuccess) {
                if (response.isSuccess()) {
                    // A 202 still counts as success, but it is also reported as a client error.
                    if (response.statusCode() == 202) {
                        clientErrorController.reportError(
                            ErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                            "202 response from offer completion request.",
                            5
                        )
                    }

                    return CompletionResult.Success
                }
            } else if (response is NetworkResult.Failure) {
                errorString = "Failed to make http request. response: ${response.message}"
                // Only the failure branch carries a real status code; the exception path keeps 0.
                statusCode = response.statusCode()
            }

        } catch (exception: Exception) {
            errorString = "Error sending completion request: ${exception.message}"
        }

        DraraTixLog.d(errorString)
        return CompletionResult.ErrorResult(statusCode, errorString)
    }

    override suspend fun sendSharingTracking(creativeId: String?) {
        threadAssert.runningOnMainThread()
        val sharingTrackingData = JSONObject()

        try {
            creativeId?.let {
                sharingTrackingData.put("viewing_id", it)
            }
            // Every sharing post carries the same fixed bypass_redirect and sharing_category
            // values, and viewing_id is left out when creativeId is null.
            sharingTrackingData.put("bypass_redirect", "0")
            sharingTrackingData.put("sharing_category", "cta")
            networkController.postRequest(sharingUrl, sharingTrackingData.toString())
        } catch (e: JSONException) {
            // A JSONException goes to the assert's shouldNeverBeCalled hook, while an
            // IllegalArgumentException is only logged, so neither reaches the caller.
            threadAssert.shouldNeverBeCalled(e.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            DraraTixLog.e("Error sending sharing tracking: ${illegalArgumentException.message}")
        }
    }

    override suspend fun sendDurationUpdate(
        baseUrl: String,
        durationId: String,
        duration: String
    ) {
        threadAssert.runningOnMainThread()
        val durationUpdateData = JSONObject()
        try {
            durationUpdateData.put("duration", duration)
            durationUpdateData.put("distributorid", distributorId)
            durationUpdateData.put("uid", userId)
            durationUpdateData.put("token", baseUrl)

            // The duration id is appended as a path segment, so .../viewings with id 42 becomes
            // .../viewings/42. The body is sent with postUpdate rather than postRequest.
            networkController.postUpdate("$viewingUrl/$durationId", durationUpdateData.toString())
        } catch (e: JSONException) {
            threadAssert.shouldNeverBeCalled(e.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            DraraTixLog.e("Error sending duration updates: ${illegalArgumentException.message}")
        }
    }
}
