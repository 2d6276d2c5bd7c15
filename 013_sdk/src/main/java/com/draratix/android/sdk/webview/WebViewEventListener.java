/*
 * Declares the callbacks a WebView host reports to its listener: page start, finish and readiness,
 * scroll changes, permission requests, JavaScript dialogs, the file chooser, custom schemes,
 * request interception and ad settings. The listener also answers state queries, and it inherits
 * script evaluation and core events through its two parent interfaces.
 */
package com.draratix.android.sdk.webview;

import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebChromeClient;

import com.draratix.android.sdk.core.CoreEventListener;

import java.util.ArrayList;

public interface WebViewEventListener extends ScriptEvaluator, CoreEventListener {

    /**
     * The vertical value comes first and the horizontal second, so callers must keep this order.
     */
    void onScrollChanged(float YEnd, float XEnd);

    void handlePermissionRequest(PermissionRequest request, int permissionId);

    void onPageReady();

    /**
     * The flag separates alert dialogs from other kinds; jsResult belongs to the pending dialog.
     */
    boolean handleJsDialog(boolean dialogTypeAlert, String url, String message, JsResult jsResult);

    boolean onShowFileChooser(WebChromeClient.FileChooserParams params);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void handleCustomScheme(String scheme, String method, String dict);

    /**
     * The isDuringAd flag lets one listener treat requests made during an ad differently from
     * other requests.
     */
    WebResourceResponse interceptRequest(String requestUrl, String requestMethod, boolean isDuringAd);

    void applyAdConfiguration(
            boolean allowExternalURLNavigation,
            boolean allowVideoSkip,
            int audioVolume,
            String uuid,
            String customUserId,
            String locationBaseURL,
            ArrayList<String> urlExclusions
    );

    boolean isWebViewReady();

    boolean isPageLoading();

    boolean hasPendingJsExecution();
}
