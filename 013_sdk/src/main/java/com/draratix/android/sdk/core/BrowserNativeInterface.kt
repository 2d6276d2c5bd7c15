package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * The browser calls an ad's view model makes on its native object: open the in-app browser for a
 * view model, open the platform browser, and tell that the in-app browser was closed.
 */
interface BrowserNativeInterface {
    @RetainMethodSignature
    fun showPlatformBrowser(url: String)

    @RetainMethodSignature
    fun showDraraTixBrowser(viewModelIdentifier: String)

    @RetainMethodSignature
    fun draraTixBrowserClosed()
}
