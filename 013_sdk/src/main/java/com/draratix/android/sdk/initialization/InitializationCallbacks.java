package com.draratix.android.sdk.initialization;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the methods sdk clients must implement to obtain the results of SDK initialization and
 * receive commands to update javascript content or set sdk configuration after initialization is
 * complete.
 */
public interface InitializationCallbacks {

    /**
     * Content and version arrive together; successCallbackId identifies the callback to report
     * back to once the update has been applied.
     */
    @RetainMethodSignature
    void updateJavascript(@NotNull String content, int version, int successCallbackId);

    /**
     * The placements arrive as one string; successCallbackId works the same way as in
     * updateJavascript.
     */
    @RetainMethodSignature
    void initializationSuccessWithPlacements(@NotNull String placements,
                                             int successCallbackId);

    @RetainMethodSignature
    void initializationFailed(@NotNull String error);

    @RetainMethodSignature
    void setSharingEndpoint(@NotNull String endpoint);

    @RetainMethodSignature
    void initializeOMSDK(@NotNull String omSdkVersion, @NotNull String omSdkUrl, @NotNull String partnerName);

    @RetainMethodSignature
    void setEnableAllLogs(boolean enableAll);
}
