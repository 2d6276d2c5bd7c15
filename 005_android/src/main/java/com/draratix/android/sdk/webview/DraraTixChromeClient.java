/*
 * Adapts WebView chrome events to the presenter. The constructor notifies the global controller if
 * one exists. New-window requests get a fresh WebView whose PopupWebViewClient captures the first
 * URL. JS alerts, confirms, file choosers and permission requests are forwarded to the presenter,
 * which must be a WebViewPresenter or the cast fails with ClassCastException.
 */
package com.draratix.android.sdk.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.webkit.WebView.WebViewTransport;

import com.draratix.android.sdk.core.CoreState;
import com.draratix.android.sdk.core.DraraTixController;

/**
 * The [WebChromeClient] that forwards web view events to its presenter.
 */
public final class DraraTixChromeClient extends WebChromeClient {

    public final WebViewHost presenter;

    public DraraTixChromeClient(WebViewHost presenter) {
        // The controller may be absent; then creation is simply not reported.
        DraraTixController controller = CoreState.INSTANCE.controller;
        if (controller != null) {
            controller.callbacks.onChromeClientCreated();
        }

        this.presenter = presenter;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup WebView is never shown; its client catches the first navigation and forwards
        // the URL, so the page's window.open still receives a window.
        WebView clickThroughWebView = new WebView(view.getContext());
        clickThroughWebView.setWebViewClient(new PopupWebViewClient(clickThroughWebView, this));
        ((WebViewTransport) resultMsg.obj).setWebView(clickThroughWebView);
        // Delivers the transport back to WebView; returning true tells it a window was supplied.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The presenter's return value decides whether WebView waits for the file callback.
        return ((WebViewPresenter) presenter).showFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        ((WebViewPresenter) presenter).onJsDialog(true, url, message, result);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        ((WebViewPresenter) presenter).onJsDialog(false, url, message, result);
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        WebViewPresenter presenter = (WebViewPresenter) this.presenter;
        // The current counter is both the map key and the id sent to the bridge, so both must be
        // read before the increment; ids start at the presenter's initial value and rise by one
        // per request.
        presenter.pendingPermissionRequests.put(presenter.requestCounter, permissionRequest);
        presenter.jsBridge.onPermissionRequest(
                permissionRequest,
                presenter.requestCounter
        );

        presenter.requestCounter++;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
        if (defaultVideoPoster == null) {
            // When the platform has no poster, a blank 10x10 ARGB bitmap is returned so the caller
            // never gets null.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        return defaultVideoPoster;
    }
}
