/*
 * Lists the commands a web view host accepts: loading by URL, HTML or POST, running scripts, back
 * and forward navigation, pausing and resuming JavaScript, adding or removing the JavaScript
 * interface, and passing in captured images, permission answers and configuration data. Each
 * method carries @RetainMethodSignature. Every String parameter is marked @NotNull.
 */
package com.draratix.android.sdk.webview;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

public interface WebViewActions {
    @RetainMethodSignature
    void setUrl(@NotNull String url);

    @RetainMethodSignature
    void setAdHtml(@NotNull String htmlString);

    @RetainMethodSignature
    void setCatalogFramePost(@NotNull String postUrl);

    /**
     * Takes the target URL and the body to send as two separate non-null strings.
     */
    @RetainMethodSignature
    void postUrl(@NotNull String url, @NotNull String postContents);

    @RetainMethodSignature
    void runScript(@NotNull String script);

    @RetainMethodSignature
    void navigateBack();

    @RetainMethodSignature
    void navigateForward();

    @RetainMethodSignature
    void pauseJSExecution();

    @RetainMethodSignature
    void resumeJSExecution();

    /**
     * Neither this method nor addJavascriptInterface takes arguments, so the implementer decides
     * which interface and name are involved.
     */
    @RetainMethodSignature
    void removeJavascriptInterface();

    @RetainMethodSignature
    void addJavascriptInterface();

    @RetainMethodSignature
    void imageCaptured(@NotNull String base64String);

    @RetainMethodSignature
    void permissionResponse(@NotNull String response);

    @RetainMethodSignature
    void updateWebViewConfiguration(@NotNull String data);
}
