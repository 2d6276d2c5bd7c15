package com.draratix.android.sdk.consent

import androidx.annotation.Keep

/**
 * Communciates the user consent status to the SDK.
 */
@Keep
enum class ConsentStatus(val consent: Int) {
    /**
     * The numeric consent value is what gets passed on, so reordering entries does not change it.
     */
    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2)
}
