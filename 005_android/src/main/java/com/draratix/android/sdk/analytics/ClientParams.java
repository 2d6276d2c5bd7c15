package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for the client parameters of the SDK.
 */
public interface ClientParams extends RequestParams {

    /**
     * @return a JSON string of unity specific parameters.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getUnityParams();

    /**
     * @return a JSON string of mediation specific parameters.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getMediationParams();

    /**
     * @return a JSON string of mraid supported API's.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getMraidSupportsString();

    /**
     * @return the device's screen size.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getScreenSize();

    /**
     * @return the maximum frame size that the SDK will display the ad content at.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getMaxFrameSize();

    /**
     * @return true iff low power mode is enabled.
     */
    @Override
    @RetainMethodSignature
    boolean getIsLowPowerEnabled();

    /**
     * @return device screen width
     */
    @Override
    @RetainMethodSignature
    int getDeviceWidth();

    /**
     * @return device screen height
     */
    @Override
    @RetainMethodSignature
    int getDeviceHeight();

    /**
     * @return the pixel ratio of the device
     */
    @Override
    @RetainMethodSignature
    float getPxRatio();

    /**
     * @return the connection type.
     */
    @Override
    @NotNull
    @RetainMethodSignature
    String getConnectionType();

    /**
     * @return the package name of the application.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getBundleID();

    /**
     * @return the version of the application displaying the ad.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getBundleVersion();

    /**
     * @return true iff HTTP cleartext traffic is permitted.
     */
    @Override
    @RetainMethodSignature
    boolean getClearTextPermitted();

    /**
     * @return true iff the user has opted-out of ad tracking.
     */
    @Override
    @RetainMethodSignature
    boolean getAdIdOptedOut();

    /**
     * @return the in-app persistent unique id of this device.
     */
    @Override
    @Nullable
    @RetainMethodSignature
    String getPersistentID();

    /**
     * @return the Google Advertising ID of this device.
     */
    @Override
    @Nullable
    @RetainMethodSignature
    String getGAID();

    /**
     * @return true iff the user is in an age restricted group.
     */
    @Override
    @RetainMethodSignature
    boolean getIsAgeRestrictedUser();

    /**
     * @return the user permissions for this device as a string.
     */
    @Override
    @NotNull
    @RetainMethodSignature
    String getUserPermissions();

    /**
     * @return the permissions for this device as a string.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getPermissions();

    /**
     * @return the data carriers for this device as a string.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getCarriers();

    /**
     * @return the Android ID of this device.
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getAndroidId();

    /**
     * @return the target SDK version as a float.
     */
    @Override
    @RetainMethodSignature
    float getTargetSDKVersion();

    /**
     * @return The extra string for the specified key, or null if not set
     */
    @Override
    @Nullable
    @RetainMethodSignature
    String getUserExtra(@NotNull String extraParamKey);

    /**
     * @return The user extra params
     */
    @Override
    @RetainMethodSignature
    @NotNull
    String getUserExtras();

    /**
     * @return True if test mode has been enabled
     */
    @Override
    @RetainMethodSignature
    boolean isTestModeEnabled();

}
