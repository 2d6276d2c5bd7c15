package com.draratix.android.sdk.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * This class extends WebViewClient and is called as notifications are received from the WebView.
 * It is primarily used to deal with different phases of the lifecycle, such as when the WebView
 * finishes loading a resource.
 */
final class ActivityWebViewClient extends WebViewClient {
    /**
     * Build a new ActivityWebViewClient for the given controller.
     * @param controller the controller that owns ths WebViewClient.
     */
    ActivityWebViewClient(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Notified by the WebView that a resource is being loaded. Sets canClose on the controller.
     * @param view the WebView that invoked the method.
     * @param url the url of the resource loaded.
     */
    @Override
    public void onLoadResource(final WebView view, final String url) {
        controller.canClose = true;
    }

    /**
     * Notified by the WebView that a page finished loading.
     * Resets loading state. If the thank you url is known, the dialog and the video view are
     * hidden and the WebView is shown; otherwise it keeps waiting for the trampoline.
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
        // onPageFinished must run on the main thread because it changes view visibility and
        // dismisses the dialog.
        Utils.assertRunningOnMainThread();
        // Loading state is cleared before the thank-you check, so canClose is false and the
        // loading indicator is hidden whichever branch runs.
        resetLoading();

        final VastPlayerViewController vastPlayerViewController = controller;
        final WebView webView = view;

        Utils.assertRunningOnMainThread();
        // A null thankYouUrl keeps the WebView in its current visibility, and the video stays on
        // screen until the URL is known.
        if (vastPlayerViewController.thankYouUrl != null) {
            DraraTixLog.d("Displaying webview");
            // The dialog is dismissed only if it exists and is showing.
            if (vastPlayerViewController.exitDialog != null
                    && vastPlayerViewController.exitDialog.isShowing()) {
                vastPlayerViewController.exitDialog.dismiss();
            }
            if (vastPlayerViewController.videoView != null) {
                vastPlayerViewController.videoView.setVisibility(View.GONE);
            }
            webView.setVisibility(View.VISIBLE);
        } else {
            DraraTixLog.d("Waiting for response to get trampoline");
        }
    }

    /**
     * Notified by the WebView that a page could not be reached.
     * Hides the WebView, resets loading state and shows the network error.
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode,
                                final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The WebView is hidden before the network error is shown, so a partly loaded page does
        // not appear under the error.
        controller.webView.setVisibility(View.GONE);
        resetLoading();
        controller.showNetworkError();
    }

    /**
     * Notified by the WebView that an SSLError occurred.
     * Hides the WebView, resets loading state and shows the network error.
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                   final SslError error) {
        // The SSL error goes to the superclass handler first; the view is then hidden and the
        // network error is shown, as for any other load failure.
        super.onReceivedSslError(view, handler, error);

        controller.webView.setVisibility(View.GONE);
        resetLoading();
        controller.showNetworkError();
    }

    /**
     * The controller that owns this WebViewClient.
     */
    final VastPlayerViewController controller;

    /**
     * Clears canClose and hides the loading indicator, if any.
     */
    private void resetLoading() {
        // Loading state is reset by setting canClose to false, the reverse of onLoadResource,
        // which sets it to true.
        controller.canClose = false;
        if (controller.loadingIndicator != null) {
            controller.loadingIndicator.hide();
        }
    }
}
