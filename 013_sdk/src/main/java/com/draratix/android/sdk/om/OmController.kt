package com.draratix.android.sdk.om

import android.view.View
import com.draratix.android.sdk.network.NetworkController
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Open Measurement for the ads shown: the partner the SDK was activated with, and what the
 * measurement sessions use to fetch the measurement script.
 */
internal class OmController(
    val partner: Partner,
    val networkController: NetworkController,
    val scope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
) {
    /**
     * The measurement session the ad's script started on the screen shown; null when none runs.
     */
    var omAdSession: JsOmAdSession? = null

    fun addFriendlyObstructionsToAdSession(view: View, purpose: FriendlyObstructionPurpose) {
        omAdSession?.addObstruction(view, purpose, null)
    }

    fun removeFriendlyObstructionFromAdSession(view: View) {
        omAdSession?.removeObstruction(view)
    }

    /**
     * Finishes the running session, if any; later calls do nothing.
     */
    fun finishSession() {
        omAdSession?.finishSession()
        omAdSession = null
    }
}
