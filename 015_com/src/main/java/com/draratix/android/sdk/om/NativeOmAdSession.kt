/*
 * Builds and drives an Open Measurement ad session for a native video ad described by a VAST ad.
 * startSession turns the ad's verification entries into script resources, creates the session from
 * them, then creates ad and media event objects from that session and signals load using the
 * properties from createMediaProperties. The adSession, adEvents and videoEvents fields are shared
 * state filled in during that one pass. createVideoEvents only returns real tracking after
 * startSession has stored media events. Failures caught along the way are logged rather than
 * thrown, and the remaining steps still run with whatever was created.
 */
package com.draratix.android.sdk.om

import android.view.View
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.model.vast.AdVerification
import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.AdEvents
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
import com.iab.omid.library.jungroup.adsession.AdSessionContext
import com.iab.omid.library.jungroup.adsession.CreativeType
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.jungroup.adsession.ImpressionType
import com.iab.omid.library.jungroup.adsession.Owner
import com.iab.omid.library.jungroup.adsession.Partner
import com.iab.omid.library.jungroup.adsession.VerificationScriptResource
import com.iab.omid.library.jungroup.adsession.media.MediaEvents
import com.iab.omid.library.jungroup.adsession.media.Position
import com.iab.omid.library.jungroup.adsession.media.VastProperties
import java.net.URL

/**
 * Class containing all open measurement related data to manage the open measurement ad session.
 * Uses native api calls to manage the open measurement sdk.
 *
 * @param omPartner The partner used to create the open measurement ad session.
 * @param omJsContent The JavaScript containing the open measurement sdk.
 * @param vastAd The vast ad object containing all the vast wrapper and inline data.
 * @param customReferenceData Information to be added to the open measurement session context.
 */
internal class NativeOmAdSession(
    private val omPartner: Partner,
    private val omJsContent: String,
    private val vastAd: VastAd,
    private val customReferenceData: String,
    private val threadAssert: ThreadAssert
) : OmAdSession {

    /**
     * Stays null when no context or session could be built, which leaves the event objects null so
     * later signals are skipped by the null-safe calls.
     */
    private var adSession: AdSession? = null

    // Setting the session only ever clears it.
    override var session: AdSession?
        get() = adSession
        set(value) {
            adSession = null
        }

    /**
     * Set only by startSession once a session exists; null otherwise.
     */
    private var adEvents: AdEvents? = null
    /**
     * Its presence decides whether createVideoEvents returns a real or a no-op delegate.
     */
    private var videoEvents: MediaEvents? = null

    override fun startSession(adView: View) {
        val verifications = vastAd.omidVerifications

        try {
            // A null context is logged instead of creating a session. An IllegalArgumentException
            // from configuration or creation is caught below and leaves adSession unchanged.
            createSessionContext(verifications)
                ?.let { context ->
                    adSession = AdSession.createAdSession(
                        AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.VIDEO,
                            ImpressionType.BEGIN_TO_RENDER,
                            Owner.NATIVE,
                            Owner.NATIVE,
                            false
                        ),
                        context
                    )
                }
                ?: DraraTixLog.e("OM AdSessionContext is null.")
        } catch (exception: IllegalArgumentException) {
            DraraTixLog.e("Error creating or configuring open measurement ad session: ${exception.localizedMessage}")
        }

        // Runs whether or not a session was created above.
        super.startSession(adView)

        // A local copy lets the compiler smart-cast the mutable property to non-null.
        val adSession = adSession
        if (adSession != null) {
            try {
                adEvents = AdEvents.createAdEvents(adSession)
                videoEvents = MediaEvents.createMediaEvents(adSession)
            } catch (exception: IllegalArgumentException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${exception.localizedMessage}")
            } catch (exception: IllegalStateException) {
                DraraTixLog.e("Error creating ad or video events with error msg - ${exception.localizedMessage}")
            }
        }
        session?.a()

        try {
            // Any exception here is caught so the following event call still runs.
            adEvents?.loaded(
                createMediaProperties()
            )
        } catch (exception: Exception) {
            DraraTixLog.e("Error signaling ad load event with error msg - ${exception.localizedMessage}")
        }

        try {
            adEvents?.a()
        } catch (exception: IllegalArgumentException) {
            DraraTixLog.e("Error signaling impression with error msg - ${exception.localizedMessage}")
        } catch (exception: IllegalStateException) {
            DraraTixLog.e("Error signaling impression with error msg - ${exception.localizedMessage}")
        }
    }

    /**
     * Obstruction handling and finishing are left entirely to the interface's default behaviour.
     */
    override fun addObstruction(adView: View, obstruction: FriendlyObstructionPurpose, friendlyObstructionReaon: String?) {
        super.addObstruction(adView, obstruction, friendlyObstructionReaon)
    }

    override fun removeObstruction(adView: View) {
        super.removeObstruction(adView)
    }

    override fun clearObstructions() {
        super.clearObstructions()
    }

    /**
     * Returns null when no OM JavaScript is available, so startSession builds no session.
     */
    fun createSessionContext(verifications: List<AdVerification>): AdSessionContext? {
        if (omJsContent.isEmpty()) {
            return null
        }

        val scriptResources = mutableListOf<VerificationScriptResource>()
        // Each JavaScript resource of each verification yields at most one script resource. For
        // example, two verifications with two and one resources give up to three entries. A
        // resource whose URL cannot be built, or whose creation throws, is logged and skipped
        // without dropping the others.
        verifications.forEach { verification ->
            verification.javaScriptResources.forEach { jsResource ->
                try {
                    // The vendor is passed only in the variant with parameters; without parameters
                    // only the URL is used.
                    val scriptResource = if (verification.verificationParameters != null) {
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            verification.vendor,
                            URL(jsResource.url),
                            verification.verificationParameters
                        )
                    } else {
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(jsResource.url))
                    }
                    scriptResources.add(scriptResource)
                } catch (exception: Exception) {
                    DraraTixLog.e("Error converting vast AdVerification to OM VerificationScriptResource - ${exception.localizedMessage}")
                }
            }
        }

        // Passes null as the fourth argument and the custom reference data unchanged.
        return AdSessionContext.createNativeAdSessionContext(
            omPartner,
            omJsContent,
            scriptResources,
            null,
            customReferenceData
        )
    }

    fun createMediaProperties(): VastProperties {
        // The skip offset is converted from milliseconds to whole seconds.
        return if (vastAd.isSkippable) {
            // The boolean marks the media as auto-playing, and the position is standalone in both
            // branches.
            VastProperties.createVastPropertiesForSkippableMedia(
                (vastAd.linear.skipOffset / 1000).toFloat(),
                true,
                Position.STANDALONE
            )
        } else {
            VastProperties.createVastPropertiesForNonSkippableMedia(
                true,
                Position.STANDALONE
            )
        }
    }

    override fun finishSession() {
        super.finishSession()
    }

    /**
     * Returns the video events tracking delegate to handle video related open measurement events.
     */
    override fun createVideoEvents(volume: Float): TrackingDelegate =
        videoEvents?.let {
            // Media events exist only after a successful startSession. Before that, or when
            // session or event creation failed, a NoOpVideoEvents is returned, so callers get a
            // delegate either way.
            OmVideoEvents(it, volume)
        } ?: NoOpVideoEvents()
}
