package com.draratix.android.sdk.utility

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixGlobals

@Keep
object DraraTixInternalHelper {

    /**
     * The JS version that the SDK is currently using.
     */
    @get:VisibleForTesting
    val sharedJSVersion: Int?
        get() {
            val applicationModule = DraraTixGlobals.applicationModule
            // Reports the controller's retryCount as the JS version; null until draraTixController
            // is set.
            return applicationModule.draraTixController?.retryCount
        }

    /**
     * [ConsentStatus] Instance
     */
    @get:VisibleForTesting
    val consentStatus: ConsentStatus
        get() {
            // Read from the application module on every access, so each call returns its current
            // value.
            val applicationModule = DraraTixGlobals.applicationModule
            return applicationModule.consentStatus
        }
}
