package com.draratix.android.sdk.utility;

import androidx.annotation.WorkerThread;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * defines the contract to a component that intercepts URL loading and determines a
 * [NavigationDecision] for enclosed end-points. Is mostly likely to be implemented
 * by a viewmodel but does not have to be.
 */
public interface UrlFilter {

    /**
     * event hook to be invoked when normal webview clients are unable to determine whether a
     * navigation should be blocked or not
     *
     * @param isMainFrame
     *  value provided by the android system /meant to indicate if loading is done
     *  in the host page or a child iframe
     * @param url
     *  the url to make desicion for
     * @return
     *  decision on whether navigation should continue or not
     */
    @WorkerThread
    @NotNull
    NavigationDecision onNavigationAttempt(boolean isMainFrame, @NotNull String url);

    /**
     * Called when a page tries to open a new window. Returns the answer as a string, or null.
     */
    @WorkerThread
    @Nullable
    String onWindowOpenAttempt(@NotNull String url);

    /**
     * Called with the URL and its mime type. Returns whether the redirect may proceed.
     */
    @WorkerThread
    @NotNull
    NavigationDecision onRedirectAttempt(@NotNull String url, @NotNull String mimeType);
}
