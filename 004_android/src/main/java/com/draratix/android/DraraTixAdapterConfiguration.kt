/*
 * Keeps process-wide adapter settings in a singleton: a user ID whose setter logs every change,
 * and a consent status that setHasUserConsent derives and pushes to the DraraTix SDK.
 */
package com.draratix.android

import android.util.Log

import androidx.annotation.Keep

import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix

/**
 * Static configuration object to allow custom settings to be applied to the DraraTix SDK
 */
@Keep
object DraraTixAdapterConfiguration {
    private const val TAG = "DraraTixConfiguration"

    var userId: String? = null
        set(value) {
            Log.d(TAG, "User ID set from $field to $value")
            field = value
        }

    internal var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN

    fun setHasUserConsent(hasUserConsent: Boolean?) {
        Log.d(TAG, "Consent value set to $hasUserConsent}")
        // null maps to CONSENT_STATUS_UNKNOWN, true to CONSENT_GIVEN and false to
        // CONSENT_DECLINED; the result is both stored in the field and passed to the SDK.
        consentStatus = when {
            hasUserConsent == null -> {
                ConsentStatus.CONSENT_STATUS_UNKNOWN
            }
            hasUserConsent -> {
                ConsentStatus.CONSENT_GIVEN
            }
            else -> {
                ConsentStatus.CONSENT_DECLINED
            }
        }

        DraraTix.setConsentStatus(consentStatus)
    }

}
