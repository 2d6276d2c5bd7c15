package com.draratix.android.sdk.analytics;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.DraraTixController;
import com.draratix.android.sdk.core.CoreState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * Defines the request parameters read by script. Defaults cover values that are fixed or come from
 * Build, and implementers must supply the per-device ones. Method names form the contract with
 * script, which is why they carry the retained-signature annotation.
 */
public interface RequestParams {

    @RetainMethodSignature @NotNull
    default public String getPlatform() {
        return "android";
    }

    @RetainMethodSignature @NotNull
    default public String getDistributorID() {
        // If there is no controller or no distributor id, the result is an empty string, never
        // null.
        DraraTixController controller = CoreState.properties.controller;
        if (controller != null) {
            String distributorId = controller.sdkConfig.getDistributorId();
            if (distributorId != null) {
                return distributorId;
            }
        }
        return "";
    }

    @RetainMethodSignature
    default public int getMSDKV() {
        // This is a fixed integer reported to script, while getSDKVersion reports the version as a
        // string.
        return 459;
    }

    @RetainMethodSignature @NotNull
    default public String getSDKVersion() {
        return "6.4.7";
    }

    @RetainMethodSignature @NotNull
    default public String getOSVersion() {
        return VERSION.RELEASE;
    }

    @RetainMethodSignature @NotNull
    default public String getDeviceModel() {
        return Build.MODEL;
    }

    @RetainMethodSignature @NotNull
    default public String getDeviceType() {
        // The device type is reported with the same value as the platform.
        return "android";
    }

    @RetainMethodSignature
    public int getDeviceWidth();

    @RetainMethodSignature
    public int getDeviceHeight();

    @RetainMethodSignature
    public float getPxRatio();

    /**
     * Gets a string value in the following format:
     * "{"width":500,"height":500}"
     *
     * @return Returns a string value in the format above
     */
    @NotNull @RetainMethodSignature
    public String getMaxFrameSize() throws JSONException;

    /**
     * Gets a string value in the following format:
     * "{"width":500,"height":500}"
     *
     * @return Returns a string value in the format above
     */
    @NotNull @RetainMethodSignature
    public String getScreenSize() throws JSONException;

    /**
     * Gets a string value for the connection type.
     */
    @NotNull @RetainMethodSignature
    public String getConnectionType();

    @NotNull @RetainMethodSignature
    public String getBundleID();

    @NotNull @RetainMethodSignature
    public String getBundleVersion() throws PackageManager.NameNotFoundException;

    @RetainMethodSignature
    public float getTargetSDKVersion();

    @RetainMethodSignature
    public boolean getClearTextPermitted();

    @Nullable @RetainMethodSignature
    public String getGAID();

    @Nullable @RetainMethodSignature
    public String getPersistentID();

    @RetainMethodSignature
    public boolean getAdIdOptedOut();

    /**
     * Gets a string value in the following format:
     * "{"sms":true,"storePicture":true,"inlineVideo":true,"calendar":true,"tel":true}"
     *
     * @return Returns a string value in the format above
     */
    @NotNull @RetainMethodSignature
    public String getMraidSupportsString();

    /**
     * Gets a boolean value indicating whether the current user is considered a minor.
     * @return Returns <code>true</code> if the user is a minor, <code>false</code> otherwise.
     */
    @RetainMethodSignature
    public boolean getIsAgeRestrictedUser();

    /**
     * Gets a boolean value indicating whether Test Mode is enabled or not.
     * @return <code>true</code> if Test Mode is enabled, otherwise returns <code>false</code>.
     */
    @RetainMethodSignature
    public boolean isTestModeEnabled();

    @Nullable @RetainMethodSignature
    public String getUserExtra(@NotNull String key);

    @NotNull @RetainMethodSignature
    public String getUserExtras();

    /**
     *
     * @return a JSON stringified object mapping permissions to their current status
     */
    @NotNull @RetainMethodSignature
    public String getUserPermissions() throws JSONException;

    @NotNull @RetainMethodSignature
    public String getPermissions();

    @NotNull @RetainMethodSignature
    public String getCarriers() throws JSONException;

    @RetainMethodSignature
    public boolean getIsLowPowerEnabled();

    /**
     * Multiple windows are always reported as unsupported.
     */
    @RetainMethodSignature
    default public boolean getSupportsMultipleWindow() {
        return false;
    }

    @NotNull @RetainMethodSignature
    public String getAndroidId();

    @NotNull @RetainMethodSignature
    public String getUnityParams() throws JSONException;

    @NotNull @RetainMethodSignature
    public String getMediationParams() throws JSONException;

    /**
     * The Build getters return the system constants directly.
     */
    @NotNull @RetainMethodSignature
    default public String getDeviceFingerPrint() {
        return Build.FINGERPRINT;
    }

    @NotNull @RetainMethodSignature
    default public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @NotNull @RetainMethodSignature
    default public String getDeviceBrand() {
        return Build.BRAND;
    }

    @NotNull @RetainMethodSignature
    default public String getDevice() {
        return Build.DEVICE;
    }

    @NotNull @RetainMethodSignature
    default public String getDeviceProduct() {
        return Build.PRODUCT;
    }

    // ----- not applicable (native iOS and macOS fields)
    @RetainMethodSignature
    @Nullable default public Void getPrivacyTrackingStatus() {
        // Every getter in this group returns null, because these fields have no Android meaning
        // but are kept so that the parameter set matches on every platform.
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getSupportedInterfaceSettings() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getATSSettings() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getMacCatalyst() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getIOSAppOnMac() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getIdentifierForVendor() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getXcodeVersion() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getSupportsMultipleScenes() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getSKAdNetworkItems() {
        return null;
    }

    @RetainMethodSignature
    @Nullable default public Void getScreenTraits() {
        return null;
    }
}
