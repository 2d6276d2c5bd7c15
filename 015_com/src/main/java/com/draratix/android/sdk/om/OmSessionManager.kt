package com.draratix.android.sdk.om

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.jungroup.adsession.Partner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException

internal class OmSessionManager(
    val omPartner: Partner,
    val networkController: NetworkController,
    val threadAssert: ThreadAssert,
    val omSdkUrl: String,
    val context: Context,
    val coroutineScope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
) : CoroutineScope, OmSession {
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    var adSession: OmAdSession? = null
    var omJsContent: String? = null

    /**
     * Creates a [JsOmAdSession], attaches the webview.
     *
     * @param sessionData js data used to start the ad session
     * @param webView the webview that plays the creative
     */
    override fun startJsSession(sessionData: String, webView: WebView) {
        // Session state is unsynchronized, so every mutation is confined to the main thread.
        threadAssert.runningOnMainThread()
        // Only one session at a time; a second start is ignored until endSession clears it.
        if (adSession != null) {
            DraraTixLog.d("Existing Ad Session already exists.")
            return
        }
        try {
            // adSession is assigned before startSession, so if starting throws JSONException the
            // instance stays set and blocks further starts until endSession.
            adSession = JsOmAdSession(omPartner, sessionData)
            adSession?.startSession(webView)
        } catch (e: JSONException) {
            DraraTixLog.d("Error starting js om ad session - ${e.localizedMessage}")
        }
    }

    /**
     * Creates a [NativeOmAdSession], attaches the ad view.
     *
     * @param adView the view that is presenting the ad
     * @param vastAd the vast ad that is to be played
     * @param customData custom reference data to start the ad session
     */
    override fun startNativeSession(adView: View, vastAd: VastAd, customData: String): Boolean {
        threadAssert.runningOnMainThread()
        if (adSession != null) {
            DraraTixLog.d("Existing Ad Session already exists.")
            return false
        }

        // Local copy so the null and empty checks and the constructor see the same value.
        val omJs = omJsContent
        // Null means the download failed or has not finished yet; a native session cannot start
        // without the OM JS.
        return if (omJs == null || omJs.isEmpty()) {
            DraraTixLog.d("OM JS does not exist or is empty")
            false
        } else {
            try {
                // As with the JS session, a JSONException after this assignment leaves adSession
                // set.
                adSession = NativeOmAdSession(
                    omPartner,
                    omJs,
                    vastAd,
                    customData,
                    threadAssert
                )
                adSession?.startSession(adView)
                true
            } catch (e: JSONException) {
                DraraTixLog.d("Error starting native om ad session - ${e.localizedMessage}")
                false
            }
        }
    }

    /**
     * Ends the ad session.
     */
    override fun endSession() {
        threadAssert.runningOnMainThread()
        adSession?.finishSession()
        // Cleared even when no session existed, so endSession is harmless to call repeatedly.
        adSession = null
    }

    /**
     * Adds an obstruction to [adSession].
     *
     * @param friendlyObstruction view that is being added as an obstruction
     * @param purpose the obstruction reason
     * @param description optional description to indicate the reason this is an obstruction
     */
    override fun addFriendlyObstruction(
        friendlyObstruction: View,
        purpose: FriendlyObstructionPurpose,
        description: String?
    ) {
        threadAssert.runningOnMainThread()
        // Calls with no active session are silently skipped; only IllegalArgumentException from
        // the session is caught and logged, anything else propagates.
        try {
            adSession?.addObstruction(friendlyObstruction, purpose, description)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error registering obstruction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Removes a registered obstruction to [adSession].
     *
     * @param friendlyObstruction view whose obstruction registration is removed
     */
    override fun removeFriendlyObstruction(friendlyObstruction: View) {
        threadAssert.runningOnMainThread()
        try {
            adSession?.removeObstruction(friendlyObstruction)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error removing registered obstruction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Removes all registered obstructions to [adSession].
     */
    override fun removeAllFriendlyObstructions() {
        threadAssert.runningOnMainThread()
        try {
            adSession?.clearObstructions()
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Error removing all friendly obstruction with error msg - ${e.localizedMessage}")
        }
    }

    /**
     * Returns a tracker for [adSession] if one exists.
     * If [adSession] is null or it provides no tracker, an instance of
     * [NoOpViewabilityTracker], whose methods do nothing, is returned.
     */
    override fun getTracker(mediaDuration: Float): TrackingDelegate {
        // Not thread-asserted, unlike the other members. Callers always get a usable delegate, so
        // tracking code needs no null checks.
        return adSession?.createVideoEvents(mediaDuration) ?: NoOpViewabilityTracker()
    }

    /**
     * Stands in when no session or tracker exists, letting tracking calls proceed as no-ops.
     */
    class NoOpViewabilityTracker : TrackingDelegate {
        override suspend fun onImpression() { }

        override suspend fun onStarted() { }

        override suspend fun onFirstQuartile() { }

        override suspend fun onMidpoint() { }

        override suspend fun onThirdQuartile() { }

        override suspend fun onComplete() { }

        override suspend fun onClicked() { }

        override suspend fun onVolumeChanged() { }

        override suspend fun onLoaded() { }

        override suspend fun onBufferStarted() { }

        override suspend fun onBufferFinished() { }

        override suspend fun onPaused() { }

        override suspend fun onResumed() { }

        override suspend fun onSkipped() { }

        override suspend fun onDurationElapsed(duration: Long) { }
    }
}
