/*
 * WebViewClient for the VAST offer page that turns errors reported through the four-argument
 * onReceivedError, and SSL errors, into a load failure. For each error it logs the details, hides
 * the loading progress bar and calls onLoadError.
 */
package com.draratix.android.sdk.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;

final class VastWebViewClient extends WebViewClient
{
  final DraraTixVastViewController controller;

  VastWebViewClient(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    super.onReceivedError(view, errorCode, description, failingUrl);
    DraraTixLog.d("ERROR: " + errorCode + " " + description);
    DraraTixLog.d("ERROR: " + failingUrl);
    this.controller.loadingProgress.setVisibility(View.GONE);
    this.controller.onLoadError();
  }

  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    // The base implementation cancels the request, so loading does not continue past an SSL error.
    super.onReceivedSslError(view, handler, error);
    DraraTixLog.d("ERROR: " + error.toString());
    this.controller.loadingProgress.setVisibility(View.GONE);
    this.controller.onLoadError();
  }
}
