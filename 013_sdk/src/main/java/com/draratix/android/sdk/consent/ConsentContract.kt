package com.draratix.android.sdk.consent

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * What the core script asks the native consent controller.
 */
interface ConsentContract {
    @RetainMethodSignature
    fun getConsentStatus(): Int
}
