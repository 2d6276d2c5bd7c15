/*
 * Holds one shared instance of each web component used to show an offer, so separate activity code
 * can reach the same web view, JS bridges, client, handler and nav bar. Each getter creates its
 * object on the first call and returns the stored one after that. Setters can replace an instance
 * or, for the web view and nav bar, clear it. resetInstanceFields drops the web components so the
 * next getters build new ones, while the handler and the result listener are kept.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.MraidJSInterface
import com.draratix.android.sdk.utility.OfferJSInterface

object ActivityDependencyHolder : ActivityDependencyHolderIf {

    /**
     * Built from the Context passed to the first getWebView call and reused until setWebView(null)
     * or resetInstanceFields clears it.
     */
    private var webView: DraraTixWebView? = null
    /**
     * resetInstanceFields does not clear this field, so one handler lasts across resets unless
     * setHandler replaces it.
     */
    private var handler: OfferViewerHandler? = null
    private var offerJSInterface: OfferJSInterface? = null
    private var mraidJSInterface: MraidJSInterface? = null
    private var webViewClient: DraraTixWebViewClient? = null
    private var draraTixWebViewWithClosableNavBar: DraraTixWebViewWithClosableNavBar? = null
    /**
     * Only set and read here, with no lazy default; resetInstanceFields leaves it as it is.
     */
    private var activityResultListener: ActivityResultListener? = null

    override fun setWebViewClient(webViewClient: DraraTixWebViewClient) {
        this.webViewClient = webViewClient
    }

    override fun setOfferJSInterface(offerJSInterface: OfferJSInterface) {
        this.offerJSInterface = offerJSInterface
    }

    override fun setDraraTixWebViewWithClosableNavBar(
        draraTixWebViewWithClosableNavBar: DraraTixWebViewWithClosableNavBar?
    ) {
        this.draraTixWebViewWithClosableNavBar = draraTixWebViewWithClosableNavBar
    }

    /**
     * The getters all check for null, create on first use and then return the stored value, so the
     * !! cannot fail unless another thread clears the field in between.
     */
    override fun getOfferJSInterface(): OfferJSInterface {
        if (offerJSInterface == null) {
            offerJSInterface = OfferJSInterface()
        }
        return offerJSInterface!!
    }

    override fun getMraidJSInterface(): MraidJSInterface {
        if (mraidJSInterface == null) {
            mraidJSInterface = MraidJSInterface()
        }
        return mraidJSInterface!!
    }

    /**
     * The context is only used when no view is stored; a later call with a different context still
     * returns the view built with the first one.
     */
    override fun getWebView(context: Context): DraraTixWebView {
        if (webView == null) {
            webView = DraraTixWebView(context)
        }
        return webView!!
    }

    override fun getHandler(): OfferViewerHandler {
        if (handler == null) {
            handler = OfferViewerHandler()
        }
        return handler!!
    }

    override fun getWebViewClient(): DraraTixWebViewClient {
        if (webViewClient == null) {
            webViewClient = DraraTixWebViewClient()
        }
        return webViewClient!!
    }

    /**
     * The arguments only matter when nothing is stored; once an instance exists it is returned as
     * is, even for a different activity or web view.
     */
    override fun getWebViewWithClosableNavBar(
        activity: Activity,
        baseViewController: DraraTixBaseViewController,
        webview: WebView
    ): DraraTixWebViewWithClosableNavBar {

        if (draraTixWebViewWithClosableNavBar == null) {
            DraraTixLog.d("creating new instance of DraraTixWebViewWithClosableNavBar")
            draraTixWebViewWithClosableNavBar = DraraTixWebViewWithClosableNavBar(
                activity,
                baseViewController,
                webview
            )
        } else {
            DraraTixLog.d("draraTixWebViewWithClosableNavBar already exists")
        }
        return draraTixWebViewWithClosableNavBar!!
    }

    /**
     * Passing null makes the next getWebView build a fresh view from the context it is given.
     */
    override fun setWebView(webView: DraraTixWebView?) {
        this.webView = webView
    }

    override fun setHandler(handler: OfferViewerHandler) {
        this.handler = handler
    }

    override fun setMraidJSInterface(mraidJSInterface: MraidJSInterface) {
        this.mraidJSInterface = mraidJSInterface
    }

    fun setActivityResultListener(activityResultListener: ActivityResultListener?) {
        this.activityResultListener = activityResultListener
    }

    fun getActivityResultListener() = activityResultListener

    /**
     * Clears five of the seven fields; handler and activityResultListener survive.
     */
    override fun resetInstanceFields() {
        webView = null
        offerJSInterface = null
        mraidJSInterface = null
        webViewClient = null
        draraTixWebViewWithClosableNavBar = null
    }
}
