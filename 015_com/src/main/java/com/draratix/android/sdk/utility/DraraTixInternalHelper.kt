/*
 * Forwards test-only calls to the core held in CoreHolder; the calls that read CoreHolder.core do
 * nothing or fall back to null or unknown when no core exists.
 */
package com.draratix.android.sdk.utility

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.CoreHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This is a wrapper/forwarder class for some internal methods of the SDK
 *
 * @hide
 */
@Keep
object DraraTixInternalHelper {
    @VisibleForTesting
    fun clearCache() {
        // The clear runs on the core's own scope with the IO dispatcher, so this returns before
        // the cache is empty.
        CoreHolder.core?.let { core ->
            core.launch(Dispatchers.IO) { core.clearCache() }
        }
    }

    @VisibleForTesting
    suspend fun getAdCacheState(): Map<String, Boolean> = CoreHolder.adCacheState()

    @VisibleForTesting
    fun getSharedJSVersion(): Int? = CoreHolder.core?.dependencies?.sharedJSInfo()?.version

    /**
     * Any missing link in the chain yields CONSENT_STATUS_UNKNOWN instead of null.
     */
    @VisibleForTesting
    fun getConsentStatus(): ConsentStatus =
        CoreHolder.core?.dependencies?.consentController()?.consentStatus
            ?: ConsentStatus.CONSENT_STATUS_UNKNOWN
}
