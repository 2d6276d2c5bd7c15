/*
 * Supplies device, app, user and SDK values to scripts, mostly as JSON text built with org.json,
 * plus plain strings, numbers and booleans. The constructor hands this object to the script
 * engine, and script code then reads values through the getters. Many overrides only delegate to
 * the ClientParams defaults. The rest query the Context, Android system services, the shared
 * CoreState.properties state, the power save listener and the connection provider on each call, so
 * results reflect the moment of the call. Two volatile fields hold advertising id state that is
 * assigned from outside this class.
 */
package com.draratix.android.sdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.provider.Settings;
import android.security.NetworkSecurityPolicy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.content.ContextCompat;

import com.draratix.android.sdk.annotation.RetainMethodSignature;
import com.draratix.android.sdk.core.CoreState;
import com.draratix.android.sdk.core.MediationInfo;
import com.draratix.android.sdk.core.js.JsScriptEngine;
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener;
import com.draratix.android.sdk.utility.ConnectionTypeProvider;
import com.draratix.android.sdk.utility.DisplayUtils;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each getter computes its value afresh on every call; apart from the two volatile fields, nothing
 * is cached.
 */
public final class RequestParamsProviderImpl implements ClientParams {
    /**
     * The Context provided to the SDK to query state from.
     */
    public final Context context;

    /**
     * Script engine that this object is registered with in the constructor.
     */
    public final JsScriptEngine jsBridge;

    /**
     * Source for getIsLowPowerEnabled, which reads its isPowerSaveModeEnabled field directly.
     */
    public final DefaultPowerSaveModeListener powerSaveModeListener;

    /**
     * Public and never assigned inside this class; volatile, so a write on one thread is seen by
     * getters running on another.
     */
    public volatile boolean adIdOptedOut;

    /**
     * Backs both getGAID and getPersistentID, which return the same value; it stays null until
     * something outside this class assigns it.
     */
    public volatile String advertisingId;

    /**
     * Consulted only by getConnectionType.
     */
    public final ConnectionTypeProvider connectionInfo;

    public RequestParamsProviderImpl(
        @NotNull Context context,
        @NotNull JsScriptEngine jsBridge,
        @NotNull DefaultPowerSaveModeListener powerSaveModeListener,
        @NotNull ConnectionTypeProvider connectionInfo
    ) {
        this.context = context;
        this.jsBridge = jsBridge;
        this.powerSaveModeListener = powerSaveModeListener;
        this.connectionInfo = connectionInfo;

        // Runs after every final field is set, so the object is complete before script code can
        // reach it under this name.
        this.jsBridge.exposeToScript("HYPRRequestParamListener", this);
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getPlatform() {
        // Delegating overrides like this one add no logic; each returns the ClientParams default
        // unchanged.
        return ClientParams.super.getPlatform();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDistributorID() {
        return ClientParams.super.getDistributorID();
    }

    @Override
    @RetainMethodSignature
    public int getMSDKV() {
        return ClientParams.super.getMSDKV();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getSDKVersion() {
        return ClientParams.super.getSDKVersion();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getOSVersion() {
        return ClientParams.super.getOSVersion();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceModel() {
        return ClientParams.super.getDeviceModel();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceType() {
        return ClientParams.super.getDeviceType();
    }

    @Override
    @RetainMethodSignature
    public boolean getSupportsMultipleWindow() {
        return ClientParams.super.getSupportsMultipleWindow();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceFingerPrint() {
        return ClientParams.super.getDeviceFingerPrint();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceManufacturer() {
        return ClientParams.super.getDeviceManufacturer();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceBrand() {
        return ClientParams.super.getDeviceBrand();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDevice() {
        return ClientParams.super.getDevice();
    }

    @Override
    @RetainMethodSignature
    @NotNull
    public String getDeviceProduct() {
        return ClientParams.super.getDeviceProduct();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getPrivacyTrackingStatus() {
        return ClientParams.super.getPrivacyTrackingStatus();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getSupportedInterfaceSettings() {
        return ClientParams.super.getSupportedInterfaceSettings();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getATSSettings() {
        return ClientParams.super.getATSSettings();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getMacCatalyst() {
        return ClientParams.super.getMacCatalyst();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getIOSAppOnMac() {
        return ClientParams.super.getIOSAppOnMac();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getIdentifierForVendor() {
        return ClientParams.super.getIdentifierForVendor();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getXcodeVersion() {
        return ClientParams.super.getXcodeVersion();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getSupportsMultipleScenes() {
        return ClientParams.super.getSupportsMultipleScenes();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getSKAdNetworkItems() {
        return ClientParams.super.getSKAdNetworkItems();
    }

    @Override
    @RetainMethodSignature
    @Nullable
    public Void getScreenTraits() {
        return ClientParams.super.getScreenTraits();
    }

    @Override
    @NotNull
    public String getUnityParams() throws JSONException {
        // Starts empty, so the result is "{}" when no version is recorded, and otherwise a single
        // unity_version key holding the stored string.
        JSONObject unityData = new JSONObject();
        String unityVersion = CoreState.properties.mediationInfo.unityVersion;
        if (unityVersion != null) {
            unityData.put("unity_version", unityVersion);
        }
        String result = unityData.toString();
        return result;
    }

    @Override
    @NotNull
    public String getMediationParams() throws JSONException {
        JSONObject mediationParams = new JSONObject();
        MediationInfo mediationInfo = CoreState.properties.mediationInfo;
        // The mediator object is added only when at least one of the three fields is set; with all
        // three null the method returns "{}".
        if (mediationInfo.name != null || mediationInfo.version != null
            || mediationInfo.adapterVersion != null
        ) {
            // Each key appears only for a non-null field, so with just name set to "X" the result
            // is {"mediator":{"name":"X"}}.
            JSONObject mediator = new JSONObject();
            String name = mediationInfo.name;
            if (name != null) {
                mediator.put("name", name);
            }
            String version = mediationInfo.version;
            if (version != null) {
                mediator.put("sdk_version", version);
            }
            String adapterVersion = mediationInfo.adapterVersion;
            if (adapterVersion != null) {
                mediator.put("adapter_version", adapterVersion);
            }
            mediationParams.put("mediator", mediator);
        }

        String result = mediationParams.toString();
        return result;
    }

    @NotNull
    @Override
    public String getMraidSupportsString() {
        // Fixed answer; every listed feature is reported as supported whatever the device.
        return "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}";
    }

    @NotNull
    @Override
    public String getScreenSize() throws JSONException {
        // Same value as getMaxFrameSize; both report the whole display size in dp.
        return getMaxFrameSize();
    }

    @NotNull
    @Override
    public String getMaxFrameSize() throws JSONException {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();

        // Pixels are converted to dp and floored, so a converted width of 411.4 becomes 411;
        // height is rounded the same way.
        int screenWidthDp = (int) Math.floor(DisplayUtils.pxToDp(displayMetrics.widthPixels, this.context));
        int screenHeightDp = (int) Math.floor(DisplayUtils.pxToDp(displayMetrics.heightPixels, this.context));

        JSONObject result = new JSONObject();
        result.put("width", screenWidthDp);
        result.put("height", screenHeightDp);

        String retStr = result.toString();
        return retStr;
    }

    @NotNull
    @Override
    public String getConnectionType() {
        return this.connectionInfo.getConnectionType();
    }

    @NotNull
    @Override
    public String getBundleID() {
        // The package name of the Context serves as the bundle ID.
        return this.context.getPackageName();
    }

    @NotNull
    @Override
    public String getBundleVersion() throws PackageManager.NameNotFoundException {
        String version;
        try {
            // API 33 and later use the PackageInfoFlags overload, while older levels use the
            // int-flag form.
            if (Build.VERSION.SDK_INT >= 33) {
                version = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), PackageManager.PackageInfoFlags.of(0L))
                    .versionName;
            } else {
                //noinspection deprecation
                version = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES)
                    .versionName;
            }
        } catch (RuntimeException e) {
            // A runtime failure from the package manager yields "Unknown"; NameNotFoundException
            // is not caught here and propagates to the caller as declared.
            return "Unknown";
        }
        // A package without a versionName also reports "Unknown".
        return version != null ? version : "Unknown";
    }

    @Override
    public boolean getClearTextPermitted() {
        // NetworkSecurityPolicy is queried only from API 23; earlier levels report cleartext
        // traffic as permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
        } else {
            return true;
        }
    }

    @Override
    public boolean getAdIdOptedOut() {
        return this.adIdOptedOut;
    }

    @Nullable
    @Override
    public String getPersistentID() {
        return this.advertisingId;
    }

    @Nullable
    @Override
    public String getGAID() {
        return this.advertisingId;
    }

    @Override
    public boolean getIsAgeRestrictedUser() {
        // Read from the shared CoreState flags at call time, so changes made there show up on the
        // next call.
        return CoreState.properties.ageRestriction;
    }

    @Override
    public boolean isTestModeEnabled() {
        return CoreState.properties.testModeEnabled;
    }

    @Nullable
    @Override
    public String getUserExtra(@NotNull String key) {
        // A missing key gives null.
        return (String) CoreState.properties.userExtras.get(key);
    }

    @Override
    @NotNull
    public String getUserExtras() {
        // toMap takes a snapshot copy, so the JSON is built from a fixed view of the extras.
        Map<String, String> userExtras = MapsKt.toMap(CoreState.properties.userExtras);

        JSONObject userDataJson = new JSONObject(userExtras);
        String result = userDataJson.toString();
        return result;
    }

    @Override
    @NotNull
    public String getUserPermissions() throws JSONException {
        JSONObject result = new JSONObject();

        // Produces one entry per Permission constant, keyed by its key and valued with the GRANTED
        // or DENIED status value that checkSelfPermission decides for its Android permission name.
        for (Permission perm : Permission.values()) {
            PermissionStatus status = ContextCompat.checkSelfPermission(this.context, perm.androidPermissionName)
                == PackageManager.PERMISSION_GRANTED ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
            result.put(perm.key, status.value);
        }

        String userPermissions = result.toString();
        return userPermissions;
    }

    @Override
    @NotNull
    public String getPermissions() {
        JSONArray permArray;
        try {
            ArrayList<String> permsList = new ArrayList<>();

            // Lists the permissions the app's manifest requests, not the ones granted;
            // getUserPermissions covers grant state.
            String[] permissions = this.context.getPackageManager()
                .getPackageInfo(this.context.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
            // An app that requests no permissions gets null here, which ends up as "[]".
            if (permissions != null) {
                CollectionsKt.addAll(permsList, permissions);
            }

            permArray = new JSONArray(permsList);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is logged and reported as "[]".
            DraraTixLog.d("ParameterControllerImpl", "Unable to get list of permissions from Android Manifest");
            permArray = new JSONArray();
        }

        String perms = permArray.toString();
        return perms;
    }

    @Override
    @NotNull
    public String getCarriers() throws JSONException {
        TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        JSONObject rawData = new JSONObject();
        // Without a ready SIM the result is "{}"; otherwise a single carrier entry sits under key
        // "0".
        if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String carrierName = manager.getNetworkOperatorName();
            String mcc = null;
            String mnc = null;
            String mccMnc = manager.getNetworkOperator();
            // The operator code splits into MCC and MNC: the first three characters are the MCC
            // and the rest the MNC, so "310260" gives "310" and "260". With an empty code both
            // stay null, and an org.json put with a null value stores no key, so those two fields
            // are absent.
            if (!TextUtils.isEmpty(mccMnc)) {
                mcc = mccMnc.substring(0, 3);
                mnc = mccMnc.substring(3);
            }

            JSONObject result = new JSONObject();
            result.put("carrier_name", carrierName);
            result.put("mobile_country_code", mcc);
            result.put("mobile_network_code", mnc);
            rawData.put("0", result);
        }

        String carriers = rawData.toString();
        return carriers;
    }

    @NotNull
    @Override
    public String getAndroidId() {
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID maps to the empty string to keep the NotNull contract.
        return androidId == null ? "" : androidId;
    }

    @Override
    public float getTargetSDKVersion() {
        // The int API level is widened to float, so 34 becomes 34.0.
        return this.context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }

    @Override
    public int getDeviceWidth() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        int width;
        // API 30 and later subtract the left and right system bar insets from the window bounds,
        // and getInsetsIgnoringVisibility counts the bars even while hidden. Bounds of 1080 with
        // insets 0 and 63 give 1017.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            Insets insets = metrics
                .getWindowInsets()
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                );

            int insetTotal = insets.left + insets.right;

            width = metrics.getBounds().width() - insetTotal;
        } else {
            // Older levels report the default display's widthPixels with no inset subtraction, so
            // the two branches can differ on the same screen.
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            //noinspection deprecation
            width = metrics.widthPixels;
        }

        return width;
    }

    @Override
    public int getDeviceHeight() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            Insets insets = metrics
                .getWindowInsets()
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            // The top and bottom system bar insets come off the window height, so 2400 minus 84
            // and 48 gives 2268; older levels below use heightPixels unchanged.
            int insetTotal = insets.top + insets.bottom;

            height = metrics.getBounds().height() - insetTotal;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            //noinspection deprecation
            height = metrics.heightPixels;
        }

        return height;
    }

    @Override
    public float getPxRatio() {
        // Pixels per dp: a value of 2.75 means a 100 dp view spans 275 px.
        return this.context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean getIsLowPowerEnabled() {
        // Read on each call, so it follows whatever state the listener currently holds.
        return this.powerSaveModeListener.isPowerSaveModeEnabled;
    }

}
