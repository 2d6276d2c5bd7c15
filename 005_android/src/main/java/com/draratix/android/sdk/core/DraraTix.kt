/*
 * Exposes the SDK's public entry point as a singleton that forwards every call to the shared
 * CoreState instance, so all callers act on one state. Initialization comes in three forms: a
 * listener interface, a callback lambda and a suspend call. Each form goes to the matching
 * CoreState overload. Every method except setUnityVersion delegates to a CoreState method of the
 * same name. setUnityVersion instead sets the version field on CoreState's unitySDKProvider
 * directly.
 */
package com.draratix.android.sdk.core

import android.content.Context
import androidx.annotation.Keep
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

@Keep
object DraraTix : DraraTixIf {

    /**
     * Captured once when the object is created, so every caller shares this single CoreState.
     */
    private val coreState = CoreState.CoreStateInstance

    /**
     * See [com.draratix.android.sdk.core.DraraTixIf]
     */
    override fun initialize(context: Context,
                            distributorId: String,
                            listener: DraraTixIf.DraraTixInitializationListener) {
        coreState.initialize(context, distributorId, listener)
    }

    /**
     * See [com.draratix.android.sdk.core.DraraTixIf]
     */
    override fun initialize(
        context: Context,
        distributorId: String,
        listener: (InitResult) -> Unit
    ) {
        coreState.initialize(context, distributorId, listener)
    }

    /**
     * See [com.draratix.android.sdk.core.DraraTixIf]
     */
    override suspend fun initialize(context: Context, distributorId: String) = coreState.initialize(context, distributorId)

    override fun setAgeRestrictedUser(enabled: Boolean) {
        coreState.setAgeRestrictedUser(enabled)
    }

    override fun getPlacement(placementName: String) = coreState.getPlacement(placementName)

    override fun getInitializationState() = coreState.getInitializationState()

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        coreState.setConsentStatus(consentStatus)
    }

    override fun enableTestMode() {
        coreState.enableTestMode()
    }

    override fun getPlacements() = coreState.getPlacements()

    override fun sessionToken() = coreState.sessionToken()

    /**
     * Null is passed on unchanged; CoreState decides what clearing the listener means.
     */
    override fun setAudioAdListener(listener: DraraTixIf.DraraTixAudioAdListener?) {
        coreState.setAudioAdListener(listener)
    }

    override fun setUserExtras(key: String, value: String?) {
        coreState.setUserExtras(key, value)
    }

    override fun setUnityVersion(version: String?) {
        coreState.unitySDKProvider.version = version
    }

    override fun setMediationProvider(
        mediator: String?,
        mediatorSDKVersion: String?,
        adapterVersion: String?
    ) {
        coreState.setMediationProvider(mediator, mediatorSDKVersion, adapterVersion)
    }
}
