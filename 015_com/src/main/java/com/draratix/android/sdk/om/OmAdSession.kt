package com.draratix.android.sdk.om

import android.view.View
import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose

/**
 * Each default method acts only through session, so every call does nothing while session is null
 * (not yet created, or already finished).
 */
interface OmAdSession {
    var session: AdSession?

    /**
     * Registers the ad view with the ad session
     */
    fun startSession(adView: View) {
        session?.registerAdView(adView)
    }

    /**
     * Finish the ad session tracking
     */
    fun finishSession() {
        session?.finish()
        // Clearing after finish makes later calls on this object do nothing instead of reaching a
        // finished session.
        session = null
    }

    /**
     * Add an obstruction - must be called after session is started
     * @param friendlyObstruction          The obstruction overlaying the AdView
     * @param purpose  The reason the obstruction is present on-screen
     * @param description is not passed on to the ad session
     */
    fun addObstruction(friendlyObstruction: View, purpose: FriendlyObstructionPurpose, description: String?) {
        try {
            // The description is dropped and null is passed as the detail reason. An
            // IllegalArgumentException is only logged, so a bad obstruction never stops the
            // caller.
            session?.addFriendlyObstruction(friendlyObstruction, purpose, null)
        } catch (exc: IllegalArgumentException) {
            DraraTixLog.e("Error registering obstruction with error msg - ${exc.localizedMessage}")
        }
    }

    /**
     * Clears all previously registered obstructions  - must be called after session is started
     */
    fun clearObstructions() {
        session?.removeAllFriendlyObstructions()
    }

    /**
     * Removes a specific obstruction  - must be called after session is started
     * @param friendlyObstruction the obstruction view to remove
     */
    fun removeObstruction(friendlyObstruction: View) {
        try {
            session?.removeFriendlyObstruction(friendlyObstruction)
        } catch (exc: IllegalArgumentException) {
            DraraTixLog.e("Error removing registered obstruction with error msg - ${exc.localizedMessage}")
        }
    }

    fun createVideoEvents(volume: Float): TrackingDelegate
}
