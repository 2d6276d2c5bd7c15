package com.draratix.android.sdk.core

import android.content.Context
import androidx.annotation.Keep
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.Placement

/**
 * The public API of the SDK, implemented by [DraraTix].
 */
@Keep
interface DraraTixIf {
    fun initialize(context: Context, distributorId: String, listener: DraraTixInitializationListener)

    fun initialize(context: Context, distributorId: String, listener: (InitResult) -> Unit)

    suspend fun initialize(context: Context, distributorId: String): InitResult

    fun setAgeRestrictedUser(enabled: Boolean)

    fun getPlacement(placementName: String): Placement

    fun getPlacements(): Set<Placement>

    fun getInitializationState(): DraraTixState

    fun setConsentStatus(consentStatus: ConsentStatus)

    fun enableTestMode()

    fun sessionToken(): String?

    fun setAudioAdListener(listener: DraraTixAudioAdListener?)

    fun setUserExtras(key: String, value: String?)

    fun setUnityVersion(version: String?)

    fun setMediationProvider(mediator: String?, mediatorSDKVersion: String?, adapterVersion: String?)

    /**
     * Told once when initialization ends. Listeners of the older API override
     * [initializationComplete] and [initializationFailed] instead of [onInitialized].
     */
    @Keep
    interface DraraTixInitializationListener {
        fun onInitialized(result: InitResult) {
            if (result.success) initializationComplete() else initializationFailed()
        }

        fun initializationComplete() {}

        fun initializationFailed() {}
    }

    /**
     * Told when an ad starts and ends playing audio.
     */
    @Keep
    interface DraraTixAudioAdListener {
        fun onAdAudioStart()

        fun onAdAudioEnd()
    }
}
