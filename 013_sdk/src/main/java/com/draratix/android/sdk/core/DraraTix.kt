package com.draratix.android.sdk.core

import android.content.Context
import androidx.annotation.Keep
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

/**
 * DraraTix public singleton for app developers to call methods on
 */
@Keep
object DraraTix: DraraTixIf {

    /**
     * Every public call forwards to this controller, resolved once when the singleton is first
     * touched.
     */
    private val delegate = DraraTixGlobals.delegate

    /**
     * Sets DraraTix Advertising to test mode.
     */
    override fun enableTestMode() {
        delegate.enableTestMode()
    }

    /**
     * Property for the current state of the SDK.
     */
    override fun getInitializationState(): DraraTixState {
        return delegate.getInitializationState()
    }

    /**
     * Gets a [Placement] by name.
     */
    override fun getPlacement(placementName: String): Placement {
        return delegate.getPlacement(placementName)
    }

    /**
     * Gets the set of [Placement]s.
     */
    override fun getPlacements(): Set<Placement> {
        return delegate.getPlacements()
    }

    /**
     * Initializes DraraTix Advertising.
     */
    override fun initialize(
        context: Context,
        distributorId: String,
        listener: (InitResult) -> Unit
    ) {
        // The lambda and listener overloads both reach the controller; InitListenerAdapter can
        // turn a lambda into a listener.
        delegate.initialize(context, distributorId, listener)
    }

    /**
     * Suspends and initializes DraraTix advertising; returning an [InitResult].
     */
    override suspend fun initialize(context: Context, distributorId: String): InitResult {
        // Suspends the caller until the controller returns an InitResult, instead of reporting
        // through a callback.
        return delegate.initialize(context, distributorId)
    }

    /**
     * Initializes DraraTix Advertising.
     */
    override fun initialize(
        context: Context,
        distributorId: String,
        listener: DraraTixIf.DraraTixInitializationListener
    ) {
        delegate.initialize(context, distributorId, listener)
    }

    /**
     * Gets the current session token or null
     */
    override fun sessionToken(): String? {
        // Null means no session token is held at the time of the call.
        return delegate.sessionToken()
    }

    /**
     * Set the user as age restricted
     *
     * @param enabled a boolean representing if the user is age restricted
     */
    override fun setAgeRestrictedUser(enabled: Boolean) {
        delegate.setAgeRestrictedUser(enabled)
    }

    /**
     * Set an audio ad listener.
     */
    override fun setAudioAdListener(listener: DraraTixIf.DraraTixAudioAdListener?) {
        // Passing null is accepted and is forwarded unchanged to the controller.
        delegate.setAudioAdListener(listener)
    }

    /**
     * Sets the users consent status.
     */
    override fun setConsentStatus(consentStatus: ConsentStatus) {
        delegate.setConsentStatus(consentStatus)
    }

    /**
     * Sets the mediation provider information
     *
     * @param mediator mediation provider
     * @param mediatorSDKVersion mediation provider's SDK version
     * @param adapterVersion the mediation adapter's version
     */
    override fun setMediationProvider(
        mediator: String?,
        mediatorSDKVersion: String?,
        adapterVersion: String?
    ) {
        // Each value may be null; the DraraTixMediationProvider constants are meant for the mediator
        // argument.
        delegate.setMediationProvider(
            mediator, mediatorSDKVersion, adapterVersion
        )
    }

    /**
     * Set the unity version for the Unity Mediation Adapter
     *
     * @param version String representation of Unity version
     */
    override fun setUnityVersion(version: String?) {
        delegate.setUnityVersion(version)
    }

    /**
     * Adds extra user data
     *
     * @param key the key to be used to pair the extra data
     * @param value the extra data, or null
     */
    override fun setUserExtras(key: String, value: String?) {
        // A null value is forwarded as is for this key.
        delegate.setUserExtras(key, value)
    }

    /**
     * Initializes DraraTix Advertising for a user with their consent status: the 6.0.x form the
     * mediation adapters call. The user id goes with the user extras.
     */
    fun initialize(
        context: Context,
        distributorId: String,
        userId: String?,
        consentStatus: ConsentStatus,
        listener: DraraTixIf.DraraTixInitializationListener
    ) {
        setConsentStatus(consentStatus)
        setUserExtras("userId", userId)
        initialize(context, distributorId, listener)
    }

    /**
     * As the 6.0.x form above, also setting whether the user is age restricted.
     */
    fun initialize(
        context: Context,
        distributorId: String,
        userId: String?,
        consentStatus: ConsentStatus,
        ageRestrictedUser: Boolean,
        listener: DraraTixIf.DraraTixInitializationListener
    ) {
        setAgeRestrictedUser(ageRestrictedUser)
        initialize(context, distributorId, userId, consentStatus, listener)
    }
}
