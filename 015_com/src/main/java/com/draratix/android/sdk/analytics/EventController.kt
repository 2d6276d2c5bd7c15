package com.draratix.android.sdk.analytics

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.draratix.android.sdk.core.DependencyHolder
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
 * Controls the logic for sending request to the DraraTix API
 *
 * @property webView The webView the request parameter listener is attached to
 * @property baseParameters The dictionary of items used for the base parameters
 * @property clientErrorController The controller that handles client errors
 */
class EventController(
    val webView: WebView,
    val baseParameters: ParameterCollectorIf,
    val clientErrorController: ClientErrorControllerIf
) : BaseParamJSListener {
    /**
     * Each endpoint starts as the base URL plus its path constant, so the base URL is expected to
     * end with a separator, for example base + "viewings". The setters below may replace it.
     */
    var completionUrl: String = "${DraraTixProperties.getBaseUrl()}$OFFER_COMPLETE"
    var sharingUrl: String = "${DraraTixProperties.getBaseUrl()}$SHARINGS_CREATE"
    var durationUpdateUrl: String = "${DraraTixProperties.getBaseUrl()}$VIEWING"
    var webTrafficVisitUrl: String = "${DraraTixProperties.getBaseUrl()}$WEB_TRAFFIC_URL_VISITS_CREATE"

    init {
        // Registering in init exposes the JavascriptInterface methods to page scripts under JSNAME
        // as soon as the controller is built; only the annotated methods can be called from
        // JavaScript.
        webView.addJavascriptInterface(
            this,
            JSNAME
        )
    }

    /**
     * Holds constants used for [EventController]
     */
    companion object {
        /**
         * Javascript interface [EventController]
         */
        const val JSNAME = "HYPRRequestParamListener"

        /**
         * API path constants
         */
        const val VIEWING = "viewings"
        const val SHARINGS_CREATE = "sharings"
        const val WEB_TRAFFIC_URL_VISITS_CREATE = "web_traffic_url_visits"
        const val OFFER_COMPLETE = "offer_completion/complete"

        /**
         * Parameter keys used in API
         */
        const val PARAM_URL = "url"
        const val PARAM_VIEWING_ID = "viewing_id"
    }

    /**
     * Handles a response from the API for an offer completion
     */
    interface OnComplete<T> {
        /**
         * Notifies the handler of a successful offer completion
         *
         * @param result The result of the request
         * @param response The HTTP response
         */
        fun onSuccess(result: T, response: Response)

        /**
         * Notifies the handler of a failed offer completion
         *
         * @param resultCode The HTTP result code
         * @param error An exception describing the error
         */
        fun onFailure(resultCode: Int, error: Exception)
    }

    /**
     * Fetches common parameters required for all API requests
     *
     * @return The string representation of common parameters
     */
    @JavascriptInterface
    override fun getTrackingParams(): String = baseParameters.getParameters().toString()

    /**
     * Sets the sharing endpoint
     *
     * @param sharingEndpoint The endpoint to send sharings to
     */
    public fun setSharingEndpoint(sharingEndpoint: String) {
        // An invalid endpoint keeps the current URL and is reported as a client error instead.
        if (Utils.isValidUrl(sharingEndpoint))
            this.sharingUrl = sharingEndpoint
        else
            reportInvalidEndpoint(sharingEndpoint)
    }

    /**
     * Sets the completion endpoint
     *
     * @param completionEndpoint The endpoint for offer completion
     */
    public fun setCompletionEndpoint(completionEndpoint: String) {
        if (Utils.isValidUrl(completionEndpoint))
            this.completionUrl = completionEndpoint
        else
            reportInvalidEndpoint(completionEndpoint)
    }

    /**
     * Sets the duration update endpoint
     *
     * @param durationUpdateEndpoint The endpoint for duration updates
     */
    public fun setDurationUpdateEndpoint(durationUpdateEndpoint: String) {
        if (Utils.isValidUrl(durationUpdateEndpoint))
            this.durationUpdateUrl = durationUpdateEndpoint
        else
            reportInvalidEndpoint(durationUpdateEndpoint)
    }

    /**
     * Sets the web traffic visit endpoint
     *
     * @param webTrafficVisitEndpoint The endpoint for the web traffic visit
     */
    fun setWebTrafficVisitEndpoint(webTrafficVisitEndpoint: String) {
        if (Utils.isValidUrl(webTrafficVisitEndpoint))
            this.webTrafficVisitUrl = webTrafficVisitEndpoint
        else
            reportInvalidEndpoint(webTrafficVisitEndpoint)
    }

    /**
     * Sends an invalid endpoint error
     *
     * @param endpoint The endpoint to report
     */
    private fun reportInvalidEndpoint(endpoint: String) {
        // The trailing number is passed through to the client error report unchanged.
        clientErrorController.sendClientError(
            DraraTixErrorType.HYPRErrorInvalidEndpoint,
            "Invalid Endpoint: $endpoint",
            4
        )
    }

    /**
     * Fetches the JSON parameters for an offer ad placement
     *
     * @return The string representation of common parameters
     */
    @JavascriptInterface
    override fun getCatalogFrameParams(): String = baseParameters.getParameters().toString()

    /**
     * Sends a web traffic visit track
     *
     * @param url The url being visited
     * @param viewingId The id of the current viewing session
     */
    fun sendTrackWebViewImpression(url: String, viewingId: String) {
        // The track methods must be called on the main thread.
        Utils.assertRunningOnMainThread()

        try {
            // The url and viewing id overwrite any base parameters stored under the same keys
            // before the object is posted.
            baseParameters.getParameters().apply {
                put(PARAM_URL, url)
                put(PARAM_VIEWING_ID, viewingId)
            }.let {
                val webViewTrackRequest = HttpRequest.createPost(webTrafficVisitUrl, it)
                webViewTrackRequest.enqueue()
            }
        }  catch (jsonException: JSONException) {
            // Writing string values into a JSONObject is not expected to throw, so a JSONException
            // here is treated as a programming error.
            Utils.assertThisShouldNeverBeCalled(jsonException.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            // An IllegalArgumentException raised while building the request is only logged, and
            // the track is dropped.
            DraraTixLog.e("Error sending webview impression: ${illegalArgumentException.message}")
        }
    }

    /**
     * Sends a POST request for offer completion to the server
     *
     * @param uid The userId
     * @param rewardToken The reward token
     * @param token The api_token
     * @param viewing_id The viewing id
     * @param distributorId The distributor id
     * @param callback The HTTP async callback
     */
    fun sendOfferCompletionRequest(uid: String,
                                   rewardToken: String,
                                   token: String,
                                   viewing_id : String,
                                   distributorId: String,
                                   callback: OnComplete<Boolean>
    ) {
        try {
            // The completion fields are written into the object returned by getParameters, so any
            // base parameter with the same key, such as "uid" or "token", is replaced by the value
            // passed in.
            val requestParams = baseParameters.getParameters()
            requestParams.put("uid", uid)
            requestParams.put("reward_token", rewardToken)
            requestParams.put("token", token)
            requestParams.put("viewing_id", viewing_id)
            requestParams.put("distributorId", distributorId)
            val request = HttpRequest.createPost(completionUrl, requestParams)
            request.enqueue(object: Callback {
                override fun onFailure(call: Call, error: IOException) {
                    DraraTixLog.e(error.message, error)
                    // Zero stands in for the HTTP code here because no response was received;
                    // callers cannot tell this from the zero passed for an argument error below.
                    callback.onFailure(0, error)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        DraraTixLog.d("Successfully sent offer completion request")
                        // A 202 still counts as success and reaches onSuccess; it only adds a
                        // client error report through the shared controller, which is skipped when
                        // that controller is null.
                        if(response.code() == 202) {
                            DependencyHolder.clientErrorController?.sendClientError(
                                DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                "202 response from offer completion request.",
                                5)
                        }
                        callback.onSuccess(true, response)
                    } else {
                        DraraTixLog.e("Failed to make http request. response: $response")
                        callback.onFailure(response.code(), java.lang.Exception(response.message()))
                    }
                    // The body is closed on both the success and failure paths, after the callback
                    // has run, so the callback must read anything it needs from the body before
                    // returning.
                    response.body()?.close()
                }
            })
        } catch (jsonException: JSONException) {
            Utils.assertThisShouldNeverBeCalled(jsonException.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            DraraTixLog.e("Error sending completion request: ${illegalArgumentException.message}")
            // Unlike the other senders, this path reports the failure to the caller so the
            // completion callback is always answered, whether by the enqueue callbacks or here.
            callback.onFailure(0, illegalArgumentException)
        }
    }

    /**
     * Sends an API track to the [sharingUrl]
     *
     * @param viewingId: The current viewing id
     */
    fun sendSharingTracking(viewingId: String?) {
        Utils.assertRunningOnMainThread()

        // Sharing tracks start from an empty object rather than the base parameters, so only the
        // fields set below are sent.
        val requestParams = JSONObject()

        try {
            // A null viewing id is left out of the body instead of being sent as a null value.
            viewingId?.let { requestParams.put("viewing_id", it) }
            requestParams.put("bypass_redirect", "0")
            requestParams.put("sharing_category", "cta")
            val request = HttpRequest.createPost(sharingUrl, requestParams)
            request.enqueue()
        } catch (jsonException: JSONException) {
            Utils.assertThisShouldNeverBeCalled(jsonException.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            DraraTixLog.e("Error sending sharing tracking: ${illegalArgumentException.message}")
        }
    }

    /**
     * Sends an API track to the [durationUpdateUrl]
     *
     * @param token: The current token
     * @param viewingId: The current viewing id
     * @param duration: The current view duration
     */
    fun sendDurationUpdateTracking(token: String, viewingId: String, duration: String?) {
        Utils.assertRunningOnMainThread()

        // A null duration means nothing is sent, and the method returns before any request is
        // built.
        if (duration == null) { // nothing to track
            return
        }
        val requestParams = JSONObject()

        try {
            requestParams.put("duration", duration)
            // Distributor and user ids come from the shared holder here, whereas the completion
            // request takes them as arguments.
            requestParams.put("distributorid", DependencyHolder.distributorId)
            requestParams.put("uid", DependencyHolder.userId)
            requestParams.put("token", token)

            // The viewing id is joined to the path rather than sent in the body, giving for
            // example "<durationUpdateUrl>/abc" for viewing id "abc"; the method issues a PUT, not
            // a POST.
            val request = HttpRequest.createPut("$durationUpdateUrl/$viewingId", requestParams)
            request.enqueue()
        } catch (jsonException: JSONException) {
            Utils.assertThisShouldNeverBeCalled(jsonException.message)
        } catch (illegalArgumentException: IllegalArgumentException) {
            DraraTixLog.e("Error sending duration updates: ${illegalArgumentException.message}")
        }
    }

}
