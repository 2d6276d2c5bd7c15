/*
 * Describes the callbacks a web view host reacts to: request interception, ad and content events,
 * errors, page readiness, permission, dialog and file-chooser requests, scale changes and URL
 * opening. It also exposes ready, closed and on-top state. It adds messages and controller
 * callbacks by extending MessageListener and ControllerCallbacks.
 */
package com.draratix.android.sdk.webview;

import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceResponse;

import com.draratix.android.sdk.core.ControllerCallbacks;

import java.util.ArrayList;

public interface WebViewEvents extends MessageListener, ControllerCallbacks {
    WebResourceResponse interceptRequest(String url, String method, boolean isMainFrame);

    /**
     * eventData is a raw ArrayList, so element types are not checked at compile time.
     */
    void onAdEvent(boolean visible, boolean markForDeletion, int idx, String type, String status, String reason, ArrayList eventData);

    void onContentReady(String baseUrl, String content, String searchTags);

    void onError(String message);

    void onPageReady();

    void onPermissionRequested(PermissionRequest request, int requestId);

    /**
     * The boolean result reports whether the dialog was handled.
     */
    boolean onJsDialog(boolean alert, String url, String message, JsResult result);

    boolean onFileChooser(FileChooserParams fileChooserParamsCompat);

    void onScaleChanged(float oldScale, float newScale);

    void openUrl(String url);

    boolean isReady();

    boolean isClosed();

    boolean isOnTop();
}
