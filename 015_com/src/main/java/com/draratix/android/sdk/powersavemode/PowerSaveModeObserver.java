package com.draratix.android.sdk.powersavemode;

import androidx.lifecycle.LifecycleObserver;

import com.draratix.android.sdk.webview.WebViewListener;

import org.jetbrains.annotations.NotNull;

/**
 * Detects whether the device is in power save mode.
 */
public interface PowerSaveModeObserver extends LifecycleObserver {

    /**
     * Returns true if the device is in "Power Save Mode", false otherwise.
     */
    boolean isPowerSaveMode();

    /**
     * Refresh state.
     */
    void refresh();

    /**
     * Binds the observer to the provided WebView listener.
     */
    void bindWebView(@NotNull WebViewListener webViewListener);
}
