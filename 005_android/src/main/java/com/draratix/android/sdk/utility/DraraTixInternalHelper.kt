/*
 * Gives tests read-only access to shared core state: the current consent status and the script
 * version of the current controller.
 */
package com.draratix.android.sdk.utility

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.CoreState

@Keep
object DraraTixInternalHelper {
    @get:VisibleForTesting
    val consentStatus: ConsentStatus
        get() = CoreState.consentStatus

    /**
     * This is null when CoreState has no controller.
     */
    @get:VisibleForTesting
    val sharedJSVersion: Int?
        get() = CoreState.controller?.jsVersion
}
