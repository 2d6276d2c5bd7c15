/*
 * Turns a JSON array of required-information entries into RequiredInfo objects. If all of them
 * parse, it opens the required-information activity with a presenter built for them. Any failure
 * instead logs the reason and calls requiredInfoPresentationCancelled through the JS bridge, so no
 * activity is started.
 */
package com.draratix.android.sdk.presentation

import android.content.Intent
import com.draratix.android.sdk.activity.ActivityHolder
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.api.data.UiComponents.UiComponentsParser
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.RequiredInfo.RequiredInfoParser
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.OperationResult
import com.draratix.android.sdk.utility.ResultFailure
import com.draratix.android.sdk.utility.ResultSuccess
import org.json.JSONArray
import org.json.JSONException

internal class RequiredInfoActivityJob(
    private val presenter: DefaultPresentationController,
    private val requiredInfoJson: String?,
    private val placementId: String
) {
    fun run() {
        val intent = Intent(presenter.context, DraraTixRequiredInformationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Null or empty input fails with code 0 and no cause; malformed JSON fails with code 1 and
        // the JSONException.
        val requiredInfoResult = if (requiredInfoJson != null && requiredInfoJson.isNotEmpty()) {
            try {
                val requiredInfoArray = JSONArray(requiredInfoJson)
                val requiredInfoList = mutableListOf<RequiredInfo>()
                var failure: ResultFailure? = null
                for (i in 0 until requiredInfoArray.length()) {
                    // Each element is parsed from its own JSON text. The first failing element
                    // stops the loop, and its message, code and cause become the result,
                    // discarding entries parsed before it. For example, with three entries where
                    // the second fails, the third is never parsed.
                    when (val result = RequiredInfoParser.parse(requiredInfoArray[i].toString())) {
                        is OperationResult.Success<RequiredInfo> -> {
                            requiredInfoList.add(result.value)
                        }
                        is OperationResult.Failure -> {
                            failure = ResultFailure(result.message, result.code, result.cause)
                            break
                        }
                    }
                }

                // An empty array "[]" reaches here with no failure and yields a success with an
                // empty list.
                failure ?: ResultSuccess(requiredInfoList)
            } catch (e: JSONException) {
                ResultFailure("Exception parsing required information.", 1, e)
            }
        } else {
            ResultFailure("No required info to parse.", 0, null)
        }

        when (requiredInfoResult) {
            is ResultSuccess -> {
                // The presenter goes into ActivityHolder before startActivity. It is built with
                // the factory's image cache manager and UI components parsed from the placement
                // id.
                ActivityHolder.requiredInfoPresenter = presenter.presentationFactory.createRequiredInfoActivityController(
                    presenter,
                    presenter.presentationFactory.imageCacheManager,
                    UiComponentsParser().parse(placementId),
                    @Suppress("UNCHECKED_CAST") (requiredInfoResult.data as List<RequiredInfo>)
                )
                presenter.context.startActivity(intent)
            }
            is ResultFailure -> {
                DraraTixLog.e(
                    "DefaultPresentationController",
                    "Cancelling ad because Required Information is Invalid. " +
                        requiredInfoResult.message
                )
                presenter.jsBridge.evaluate(
                    "HYPRPresentationController.requiredInfoPresentationCancelled();"
                )
            }
        }
    }
}
