/*
 * Starts an Open Measurement ad session for the controller's web view from a session data string,
 * if the controller has an OM tracker. A null tracker makes the call do nothing.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.om.JsOmAdSession
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException

internal class StartOmSessionLambda(
    private val controller: DraraTixBaseViewController,
    private val sessionData: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("DraraTixBaseViewController", "startOMSession")
        controller.omTracker?.let {
            val webView = controller.webView.webView

            // At most one session per tracker: an existing one is kept and this session data is
            // ignored.
            if (it.omAdSession != null) {
                DraraTixLog.d("OpenMeasurementController", "Existing Ad Session already exists.")
                return
            }

            try {
                val omAdSession = JsOmAdSession(it.partner, sessionData)
                it.omAdSession = omAdSession
                omAdSession.startSession(webView)
            } catch (e: JSONException) {
                DraraTixLog.d("OpenMeasurementController", "Error starting js om ad session - ${e.localizedMessage}")
            }
        }
    }
}
