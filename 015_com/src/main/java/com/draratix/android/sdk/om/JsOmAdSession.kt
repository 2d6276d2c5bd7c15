/*
 * Sets up an Open Measurement ad session for HTML ad content in a WebView, using a JSON string
 * that says whether the ad is video and may carry custom data. startSession creates the session
 * first. It then calls the OmAdSession default, which registers the view, and finally starts the
 * session. finishSession ends the session and assigns null through the setter below. Video events
 * are not forwarded natively; callers get a no-op delegate instead.
 */
package com.draratix.android.sdk.om

import android.view.View
import android.webkit.WebView
import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.getStringOrNull
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
import com.iab.omid.library.jungroup.adsession.AdSessionContext
import com.iab.omid.library.jungroup.adsession.CreativeType
import com.iab.omid.library.jungroup.adsession.ImpressionType
import com.iab.omid.library.jungroup.adsession.Owner
import com.iab.omid.library.jungroup.adsession.Partner
import org.json.JSONObject

class JsOmAdSession(
    val omPartner: Partner,
    val sessionData: String
) : OmAdSession {
    /**
     * Backing field for session. In this class only startSession writes it, so it stays null until
     * both configuration and context are built without IllegalArgumentException.
     */
    var adSession: AdSession? = null
    /**
     * Reads return the backing field, so after finishSession assigns null, later calls that use
     * session? do nothing.
     */
    override var session: AdSession?
        get() = adSession
        // any assignment clears the session
        set(value) {
            adSession = null
        }

    override fun startSession(adView: View) {
        val sessionJson = JSONObject(sessionData)
        val isVideoSession = sessionJson.getBoolean("forVideo")
        val optCustomData: String? = sessionJson.getStringOrNull("customData")
        try {
            // Sets the media-event owner: {"forVideo":true} gives JAVASCRIPT, anything else gives
            // NONE. Creative type, impression type and impression owner are JavaScript-defined in
            // every case.
            val resource = if (isVideoSession) {
                Owner.JAVASCRIPT
            } else {
                Owner.NONE
            }
            val context = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.DEFINED_BY_JAVASCRIPT,
                ImpressionType.DEFINED_BY_JAVASCRIPT,
                Owner.JAVASCRIPT,
                resource,
                false
            )
            val jsPartner = omPartner
            val webView = adView as WebView
            // No content URL is passed. customData is null when its key is absent and is passed on
            // as custom reference data.
            val adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                jsPartner,
                webView,
                null,
                optCustomData
            )
            adSession = AdSession.createAdSession(context, adSessionContext)
        } catch (exc: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${exc.localizedMessage}")
        }

        // Registration and start come after the try. If creation failed on a first call, session
        // is still null and session? skips both.
        super.startSession(adView)
        session?.start()
    }

    /**
     * volume is ignored, and sessions of both video and non-video kinds get a delegate that sends
     * no media events.
     */
    override fun createVideoEvents(volume: Float): TrackingDelegate {
        return NoOpVideoEvents()
    }
}
