/*
 * Passes WebView chrome events to the client. A popup request gets a fresh WebView whose
 * PopupWebViewClient catches the first URL the popup loads. File choosers and JavaScript alert and
 * confirm dialogs go to the client. Permission requests are filed under a numbered id before the
 * bridge decides them.
 */
package com.draratix.android.sdk.webview

import android.graphics.Bitmap
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport

import com.draratix.android.sdk.core.DraraTixGlobals
import android.net.Uri

internal class WebChromeClientAdapter(val client: NativeObject): WebChromeClient() {

    private val webViewManager = DraraTixGlobals.controller?.applicationModule?.webViewFactory

    override fun onCreateWindow(
            view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {

        val newWebView = WebView(view.context).apply {
            webViewClient = PopupWebViewClient(this, this@WebChromeClientAdapter)
        }
        // The platform puts a WebViewTransport in the message, so attaching the new view and
        // sending the message opens the page's window in it.
        val transport = resultMsg.obj as WebViewTransport
        transport.webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
    ): Boolean {
        return client.showFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // The first argument is true for an alert and false for a confirm. Returning true leaves
        // result for the client to complete.
        client.showJsDialog(true, url, message, result)
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        client.showJsDialog(false, url, message, result)
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // The request is stored before the bridge sees its id, and the counter moves on
        // afterwards. For example, id 3 is used, and nextRequestId becomes 4.
        val requestId = client.nextRequestId
        client.pendingPermissionRequests[requestId] = request
        client.bridge.handlePermissionRequest(request, requestId)
        client.nextRequestId++
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // When the platform gives no poster, this falls back to a blank 10 by 10 bitmap.
        return super.getDefaultVideoPoster() ?: run {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }
    }
}
