/*
 * Suspend action that parses the required-information JSON array and, on success, stores a
 * required-info presenter in PresenterStore and starts the required-information activity. Parsing
 * yields either a ResultValue holding every entry or a Failure. On a failure it logs an error and
 * evaluates a JavaScript call that reports the required-info presentation as cancelled, and starts
 * nothing.
 */
package com.draratix.android.sdk.presentation

import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.activity.PresenterStore
import com.draratix.android.sdk.api.data.parseAdData
import com.draratix.android.sdk.api.data.parseRequiredInformation
import com.draratix.android.sdk.utility.Failure
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ResultValue
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException

/**
 * Starts the [DraraTixRequiredInformationActivity] UI.
 */
class ShowRequiredInformationActivity(
    val controller: ActivityResultListener,
    val requiredInfoJson: String?,
    val offerData: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val intent = Intent(controller.context, DraraTixRequiredInformationActivity::class.java)
        // Needed to start an activity from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val requiredInfo = run {
            // Null and empty input fail with code 0 before any JSON parsing, while the text "[]"
            // parses to a zero-length array and succeeds with an empty list.
            if (requiredInfoJson.isNullOrEmpty()) {
                Failure("No required info to parse.", 0, null)
            } else {
                try {
                    val requiredInformationArray = JSONArray(requiredInfoJson)
                    val currentLength: Int = requiredInformationArray.length()
                    val parsedRequiredInfo = mutableListOf<RequiredInformation<*>>()
                    // Each element is turned back into JSON text and parsed on its own. A
                    // return@run on a bad entry exits only the run block, so that entry's Failure,
                    // with its own message and code, becomes requiredInfo. With three entries and
                    // a bad second one, the third is never parsed.
                    for (i in 0 until currentLength) {
                        // The first invalid entry fails the whole list
                        when (val requiredInformationResult = parseRequiredInformation(requiredInformationArray[i].toString())) {
                            is ResultValue -> {
                                parsedRequiredInfo.add(
                                    requiredInformationResult.value,
                                )
                            }
                            is Failure -> return@run Failure(requiredInformationResult.errorMessage, requiredInformationResult.errorCode, requiredInformationResult.exception)
                        }
                    }
                    ResultValue(parsedRequiredInfo)
                } catch (e: JSONException) {
                    // Malformed JSON, such as text that is not an array, ends as a Failure with
                    // code 1 rather than an escaping exception.
                    Failure("Exception parsing required information.", 1, e)
                }
            }
        }

        when (requiredInfo) {
            is ResultValue -> {
                controller.applicationModule.run {
                    PresenterStore.requiredInfoPresenter =
                        this.createRequiredInfoPresenter(
                            controller,
                            getUserId(),
                            parseAdData(offerData),
                            requiredInfo.value,
                        )
                }
                controller.context.startActivity(intent)
            }
            is Failure -> {
                DraraTixLog.e("DefaultPresentationController", "Cancelling ad because Required Information is Invalid. ${requiredInfo.errorMessage}")
                controller.javascriptEngine.evaluateJavascript("HYPRPresentationController.requiredInfoPresentationCancelled();")
            }
        }
    }
}
