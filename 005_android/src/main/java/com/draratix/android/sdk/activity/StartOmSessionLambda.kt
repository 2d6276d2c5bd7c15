/*
 * Starts at most one Open Measurement JS ad session for the controller and attaches it to the
 * controller's web view.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.om.OpenMeasurementJsAdSession
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException

internal class StartOmSessionLambda(private val controller: DraraTixBaseViewController, private val sessionJs: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("DraraTixBaseViewController", "startOMSession")
        // Without an OM session scope, nothing is started.
        val omSessionScope = controller.omSessionScope ?: return
        val webView = controller.webViewHolder.getWebView()
        // An existing jsSession is kept, so repeated calls do not start a second session.
        if (omSessionScope.jsSession != null) {
            DraraTixLog.d("OpenMeasurementController", "Existing Ad Session already exists.")
            return
        }
        try {
            val session = OpenMeasurementJsAdSession(omSessionScope.partner, sessionJs)
            // The session is stored before startSession runs, so a JSONException thrown by
            // startSession still leaves it set.
            omSessionScope.jsSession = session
            session.startSession(webView)
        } catch (e: JSONException) {
            DraraTixLog.d("OpenMeasurementController", "Error starting js om ad session - ${e.localizedMessage}")
        }
    }
}
