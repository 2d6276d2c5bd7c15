/*
 * Turns web view load failures into the activity's error path. Both general and SSL errors are
 * logged, hide the loading progress bar and call handleError.
 */
package com.draratix.android.sdk.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;

final class OfferViewerWebViewClient extends WebViewClient {
    final OfferViewerActivity activity;

    OfferViewerWebViewClient(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        DraraTixLog.d("ERROR: " + errorCode + " " + description);
        DraraTixLog.d("ERROR: " + failingUrl);
        // The progress bar is hidden before handleError runs.
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.handleError();
    }

    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient implementation cancels the request that has the SSL error, so the
        // page does not go on loading.
        super.onReceivedSslError(view, handler, error);
        DraraTixLog.d("ERROR: " + error.toString());
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.handleError();
    }
}
