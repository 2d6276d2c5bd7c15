/*
 * Exposes the SDK's consent value to the webview's JavaScript. On construction the controller
 * registers itself with the engine as a global object, and getConsentStatus reads the value held
 * by the shared delegate in DraraTixGlobals.
 */
package com.draratix.android.sdk.consent

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

/**
 * A class responsible for handling consent related events and messaging with the draratix webview
 */
class ConsentController(
    val jsEngine: JavaScriptEngine,
    scope: CoroutineScope
) : ConsentContract, CoroutineScope {
    /**
     * Adds a coroutine name to the given scope, so coroutines started through this controller
     * carry it.
     */
    private val scope = scope + CoroutineName("ConsentController")
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        jsEngine.setGlobalObject("HYPRNativeConsentController", this)
    }

    /**
     * @see[ConsentContract.getConsentStatus]
     */
    @RetainMethodSignature
    override fun getConsentStatus() = DraraTixGlobals.draraTixDelegate.consentStatus.consent
}
