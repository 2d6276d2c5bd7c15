/*
 * Combines presenter, download listener, message listener and web view event callbacks into one
 * host type.
 */
package com.draratix.android.sdk.webview;

import android.webkit.DownloadListener;

import com.draratix.android.sdk.mvp.MvpPresenter2;

public interface WebViewHost extends MvpPresenter2, DownloadListener, MessageListener, WebViewEvents {
}
