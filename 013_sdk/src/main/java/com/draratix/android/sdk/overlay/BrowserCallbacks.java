package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.ViewEvents;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

/**
 * Browser callbacks; the methods marked with RetainMethodSignature must keep their exact names and
 * parameter types.
 */
public interface BrowserCallbacks extends ViewEvents {

    /**
     * Show the draratix browser
     *
     * @param url the url to load in the browser
     */
    void showDraraTixBrowser(String url);

    /**
     * Show a platform browser
     *
     * @param url the url to load in the browser
     */
    void showPlatformBrowser(String url);

    /**
     * Signals that the draratix browser has been closed.
     */
    void draraTixBrowserClosed();

    /**
     * Resolves a url
     *
     * @param url the url to be resolved
     * @return the result of the resolution
     */
    Object resolveUrl(String url, Continuation continuation);

    /**
     * Releases what the browser holds; do not use the callbacks after calling this.
     */
    void release();

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String data);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String data);

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String url);

    @Override
    @RetainMethodSignature
    void showToast(int resourceId);

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);
}
