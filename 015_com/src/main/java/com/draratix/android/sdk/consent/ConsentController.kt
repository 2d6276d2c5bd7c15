package com.draratix.android.sdk.consent

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.draratix.android.sdk.utility.executeJavascript

class ConsentController(val webview: WebView, givenConsent: ConsentStatus) : ConsentControllerIf, ConsentControllerIf.ConsentJSListener {
    companion object {
        const val TAG = "HYPRConsentController"
        const val NATIVE_CONTROLLER = "HYPRNativeConsentController"
        const val JSCONTROLLER = "HYPRConsentController"
    }

    override var givenConsent: ConsentStatus = givenConsent

    init {
        // Registers this object in the page under NATIVE_CONTROLLER, so script can call
        // getConsentStatus without waiting for initialize.
        webview.addJavascriptInterface(this, NATIVE_CONTROLLER)
    }

    /**
     * Initialize the [JSCONTROLLER]
     */
    override fun initialize() {
        // Declaring the JS controller with const means a second call in the same page would fail,
        // so initialize is meant to run once per page load.
        webview.executeJavascript(
                "const $JSCONTROLLER = new ConsentController();"
        )
    }

    /**
     * set the consent for the [JSCONTROLLER]
     *
     * @param givenConsent specify the user's consent to target them with ads
     */
    override fun setConsent(givenConsent: ConsentStatus) {
        // The field is updated before notifying JS, so a getConsentStatus call made during the
        // change already sees the new value.
        this.givenConsent = givenConsent
        webview.executeJavascript(
                """$JSCONTROLLER.consentStatusChanged(${this.givenConsent.consent})"""
        )
    }

    /**
     * Receive the consent (via a JS call)
     *
     * @return the current consent the user has currently given
     */
    @JavascriptInterface
    override fun getConsentStatus() =
            givenConsent.consent
}
