package com.draratix.android.sdk.activity

import com.draratix.android.sdk.om.OmAdSession
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException

internal class StartOmSessionLambda(
    private val controller: DraraTixBaseViewController,
    private val sessionData: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Does nothing when there is no OM tracker, and never replaces an existing ad session.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("DraraTixBaseViewController", "startOMSession")
        controller.omTracker?.let {
            val webView = controller.webView.webView

            if (it.adSession != null) {
                DraraTixLog.d("OpenMeasurementController", "Existing Ad Session already exists.")
                return
            }

            try {
                val omAdSession = OmAdSession(it.context, sessionData)
                // The session is stored before start, so if start throws a JSONException the
                // session stays set and later calls return early.
                it.adSession = omAdSession
                omAdSession.start(webView)
            } catch (e: JSONException) {
                DraraTixLog.d("OpenMeasurementController", "Error starting js om ad session - ${e.localizedMessage}")
            }
        }
    }
}
