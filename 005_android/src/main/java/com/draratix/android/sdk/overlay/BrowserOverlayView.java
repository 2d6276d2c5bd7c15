/*
 * Declares what a browser overlay view must support: setting the header, enabling the back and
 * forward buttons, closing, reporting that a page load started and showing errors, along with the
 * external and device actions it inherits.
 */
package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.DeviceActions;
import com.draratix.android.sdk.core.ExternalActions;
import com.draratix.android.sdk.core.ViewCallbacks;

import org.jetbrains.annotations.NotNull;

public interface BrowserOverlayView extends ExternalActions, DeviceActions, ViewCallbacks {

    @RetainMethodSignature
    void setHeader(@NotNull String header);

    @RetainMethodSignature
    void setForwardButtonEnabled(boolean enabled);

    @RetainMethodSignature
    void setBackButtonEnabled(boolean enabled);

    @RetainMethodSignature
    void closeBrowser();

    @RetainMethodSignature
    void webViewLoadStarted(@NotNull String url);

    @RetainMethodSignature
    void displayError(@NotNull String type);

    @Override
    @RetainMethodSignature
    void openShareSheet(@NotNull String text);

    @Override
    @RetainMethodSignature
    void createCalendarEvent(@NotNull String eventData);

    @Override
    @RetainMethodSignature
    void storePicture(@NotNull String url);

    @Override
    @RetainMethodSignature
    void showToast(int id);

    @Override
    @RetainMethodSignature
    void openOutsideApplication(@NotNull String url);

    @Override
    @RetainMethodSignature
    void captureImage();

    /**
     * The permissions arrive as one String, paired with a numeric permissionId for the request.
     */
    @Override
    @RetainMethodSignature
    void permissionRequest(@NotNull String permissions, int permissionId);
}
