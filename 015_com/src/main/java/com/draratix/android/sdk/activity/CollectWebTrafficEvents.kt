/*
 * Collects VAST results from the controller's trampolineFlow and either reports a failure or sets
 * the controller up for a web-traffic ad. An error result, or a success that lacks URLs, a reward
 * token, a viewing id or a token, takes the same path. It logs, sends a WebTrafficEmptyResponse
 * client error with 3, and shows the network error dialog. A valid success stores the metadata and
 * builds the thank-you URL. It then reports the impression and finally calls onWebTrafficReceived
 * with the SDK config. Because collect suspends, invoke returns only when the flow ends.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.AdMetadata
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.vast.VastResult
import kotlinx.coroutines.launch

class CollectWebTrafficEvents(controller: DraraTixWebTrafficViewController) {
    private val controller = controller
    suspend operator fun invoke() {
        controller.trampolineFlow.collect { result: VastResult ->
            if (result is VastResult.ErrorResult) {
                val errorMessage : String = "Error with call to catalog frame for WebTraffic Ad with ad id: ${controller.adUnit.ad.id}"
                DraraTixLog.e(errorMessage)
                controller.clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                    errorMessage,
                    3
                )
                controller.showNetworkErrorDialog()
            } else if (result is VastResult.SuccessResult) {
                val trampoline: AdMetadata = result.trampoline
                controller.adMetadata = trampoline
                val completionUrl: String = result.completionUrl
                val sdkConfig: String = result.sdkConfig
                val impressions: String = result.impressions
                // All four fields must be present. A success with an empty token still falls to
                // the error path below.
                if (!trampoline.urls.isEmpty() && trampoline.rewardToken.length > 0 && trampoline.viewingId.length > 0 && trampoline.token.length > 0) {
                    controller.adMetadata = trampoline
                    // The suffix starts with "&", so it is added as extra query parameters onto
                    // completionUrl exactly as received.
                    controller.thankYouUrl =
                        completionUrl + "&do_completion=1&phase=thank_you&recovery=1"
                    // The impression report runs in its own coroutine, so onWebTrafficReceived is
                    // called without waiting for it.
                    controller.launch {
                        controller.eventController.reportImpression(impressions)
                    }
                    controller.onWebTrafficReceived(sdkConfig)
                } else {
                    val errorMessage : String = "Error with call to catalog frame for WebTraffic Ad with ad id: ${controller.adUnit.ad.id}"
                    DraraTixLog.e(errorMessage)
                    controller.clientErrorController.sendClientError(
                        ErrorType.HYPRErrorTypeWebTrafficEmptyResponse,
                        errorMessage,
                        3)
                    controller.showNetworkErrorDialog()
                }
            }
        }
    }
}
