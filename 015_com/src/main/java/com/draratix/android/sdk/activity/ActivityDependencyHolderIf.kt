/*
 * Sets out how the holder is used: a setter and a getter for each shared web component. The
 * getters always return a non-null instance, so the implementation must supply one when none is
 * stored. Only the web view and nav bar setters accept null, which lets those two be cleared on
 * their own.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar
import com.draratix.android.sdk.utility.MraidJSInterface
import com.draratix.android.sdk.utility.OfferJSInterface

interface ActivityDependencyHolderIf {

    fun setWebViewClient(webViewClient: DraraTixWebViewClient)

    fun getWebViewClient(): DraraTixWebViewClient

    fun setOfferJSInterface(offerJSInterface: OfferJSInterface)

    fun getOfferJSInterface(): OfferJSInterface

    fun setMraidJSInterface(mraidJSInterface: MraidJSInterface)

    fun getMraidJSInterface(): MraidJSInterface

    fun setHandler(handler: OfferViewerHandler)

    fun getHandler(): OfferViewerHandler

    fun setWebView(webView: DraraTixWebView?)

    /**
     * Takes a Context because the view may have to be built during this call.
     */
    fun getWebView(context: Context): DraraTixWebView

    fun setDraraTixWebViewWithClosableNavBar(
        draraTixWebViewWithClosableNavBar: DraraTixWebViewWithClosableNavBar?
    )

    fun getWebViewWithClosableNavBar(
        activity: Activity,
        baseViewController: DraraTixBaseViewController,
        webview: WebView
    ): DraraTixWebViewWithClosableNavBar

    /**
     * Clears the stored components so the following getters create new ones.
     */
    fun resetInstanceFields()
}
