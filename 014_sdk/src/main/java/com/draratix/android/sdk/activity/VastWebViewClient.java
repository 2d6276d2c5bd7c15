/*
 * Web view client for the VAST offer page that treats any reported load error as fatal: it logs
 * the code, description and URL, hides the web view and triggers the controller's load-error
 * handling.
 */
package com.draratix.android.sdk.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;

final class VastWebViewClient extends WebViewClient {
  private final DraraTixVastViewController controller;

  VastWebViewClient(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    super.onReceivedError(webView, errorCode, description, failingUrl);
    DraraTixLog.d("ERROR: " + errorCode + " " + description);
    DraraTixLog.d("ERROR: " + failingUrl);
    controller.webView.setVisibility(View.GONE);
    controller.handleLoadError();
  }
}
