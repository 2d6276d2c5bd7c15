/*
 * Contract for a consent holder whose status JavaScript reads as an integer.
 */
package com.draratix.android.sdk.consent

interface ConsentControllerIf {
    var givenConsent: ConsentStatus

    fun initialize()
    fun setConsent(givenConsent: ConsentStatus)

    interface ConsentJSListener {
        fun getConsentStatus(): Int
    }
}
