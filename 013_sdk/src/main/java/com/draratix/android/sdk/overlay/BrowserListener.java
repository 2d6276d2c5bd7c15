/*
 * Browser listener contract that joins ViewEvents, ViewLifecycle and ViewCallbacks and adds
 * browser controls: showing an error, closing, turning back and forward navigation on or off,
 * setting the header title and reporting that a page load started. Several inherited methods are
 * redeclared with @Override so they carry the RetainMethodSignature and NotNull annotations.
 * Because @Override is present, their signatures match the inherited ones.
 */
package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.ViewCallbacks;
import com.draratix.android.sdk.core.ViewEvents;
import com.draratix.android.sdk.core.ViewLifecycle;

import org.jetbrains.annotations.NotNull;

/**
 * The browser listener
 *
 */
public interface BrowserListener extends ViewEvents, ViewLifecycle, ViewCallbacks {

    @RetainMethodSignature
    void displayError(@NotNull String errorMessage);

    @Override
    @RetainMethodSignature
    void captureImage();

    @RetainMethodSignature
    void closeBrowser();

    /**
     * Back and forward are enabled through separate calls, so each is set on its own.
     */
    @RetainMethodSignature
    void setBackButtonEnabled(boolean enabled);

    @RetainMethodSignature
    void setForwardButtonEnabled(boolean enabled);

    @RetainMethodSignature
    void setHeader(@NotNull String title);

    @Override
    @RetainMethodSignature
    void permissionRequest(@NotNull String assetName, int assetRequestNo);

    @RetainMethodSignature
    void webViewLoadStarted(@NotNull String url);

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
