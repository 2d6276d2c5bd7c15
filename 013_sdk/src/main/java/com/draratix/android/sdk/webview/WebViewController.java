package com.draratix.android.sdk.webview;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * Commands a controller applies to one WebView. RetainMethodSignature keeps each method's name and
 * parameters, so callers that look them up by name keep working.
 */
public interface WebViewController {

    /**
     * Loads a URL with GET
     */
    @RetainMethodSignature
    void setUrl(@NotNull String url);

    /**
     * Loads plain HTML
     */
    @RetainMethodSignature
    void setAdHtml(@NotNull String url);

    /**
     * Takes a url string, like setUrl, but is a separate entry point from setUrl and postUrl.
     */
    @RetainMethodSignature
    void setCatalogFramePost(@NotNull String url);

    /**
     * Loads a URL with POST
     */
    @RetainMethodSignature
    void postUrl(@NotNull String url, @NotNull String postParams);

    /**
     * Asks JavaScript to evaluate some JavaScript code
     */
    @RetainMethodSignature
    void runScript(@NotNull String scriptString);

    /**
     * Steps back in the WebView history
     */
    @RetainMethodSignature
    void navigateBack();

    /**
     * Steps forward in the WebView history
     */
    @RetainMethodSignature
    void navigateForward();

    /**
     * Pauses JavaScript execution in the WebView
     */
    @RetainMethodSignature
    void pauseJSExecution();

    /**
     * Resumes JavaScript execution in the WebView
     */
    @RetainMethodSignature
    void resumeJSExecution();

    /**
     * Removes the JavaScript interface
     */
    @RetainMethodSignature
    void removeJavascriptInterface();

    /**
     * Reattaches the JavaScript interface that removeJavascriptInterface takes away; the two calls
     * are meant to be paired.
     */
    @RetainMethodSignature
    void addJavascriptInterface();

    /**
     * Reports a finished image capture for the request with this callbackId.
     */
    @RetainMethodSignature
    void imageCaptured(@NotNull String callbackId);

    @RetainMethodSignature
    void permissionResponse(@NotNull String result);

    /**
     * Applies a new WebView configuration passed in as a single string.
     */
    @RetainMethodSignature
    void updateWebViewConfiguration(@NotNull String configuration);
}
