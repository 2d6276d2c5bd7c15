/*
 * Declares every value that JavaScript can read from the request-parameter object, with each
 * member carrying RetainMethodSignature. Values that are the same on every call, or that come
 * straight from android.os.Build or DraraTixGlobals, have default getters here. Device-, app- and
 * user-specific values are left abstract for the implementing class, which the JavaScript engine
 * exposes as a global.
 */
package com.draratix.android.sdk.analytics

import android.os.Build
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.DraraTixGlobals

/**
 * Interface used for the JavascriptInterface (JSI) to communicate with Javascript.
 */
interface RequestParamProvider {

    @get:RetainMethodSignature
    val unityParams: String

    @get:RetainMethodSignature
    val mediationParams: String

    @get:RetainMethodSignature
    val mraidSupportsString: String

    @get:RetainMethodSignature
    val screenSize: String

    @get:RetainMethodSignature
    val maxFrameSize: String

    @RetainMethodSignature
    fun getIsLowPowerEnabled(): Boolean

    /**
     * Both platform and deviceType report "android".
     */
    @get:RetainMethodSignature
    val platform: String
        get() = "android"

    /**
     * Falls back to an empty string when the controller, its applicationModule or the
     * distributorId is null.
     */
    @get:RetainMethodSignature
    val distributorID: String
        get() = DraraTixGlobals.delegate.controller?.applicationModule?.distributorId ?: ""

    /**
     * MSDKV and SDKVersion return fixed values and do not read anything from the device.
     */
    @get:RetainMethodSignature
    val MSDKV: Int
        get() = 455

    @get:RetainMethodSignature
    val SDKVersion: String
        get() = "6.4.5"

    /**
     * Returns the user-visible release string, for example "14".
     */
    @get:RetainMethodSignature
    val oSVersion: String
        get() = Build.VERSION.RELEASE

    @get:RetainMethodSignature
    val deviceModel: String
        get() = Build.MODEL

    @get:RetainMethodSignature
    val deviceType: String
        get() = "android"

    @get:RetainMethodSignature
    val deviceWidth: Int

    @get:RetainMethodSignature
    val deviceHeight: Int

    @get:RetainMethodSignature
    val pxRatio: Float

    @get:RetainMethodSignature
    val connectionType: String

    @get:RetainMethodSignature
    val bundleID: String

    @get:RetainMethodSignature
    val bundleVersion: String

    @get:RetainMethodSignature
    val clearTextPermitted: Boolean

    /**
     * Read-only here; the implementation declares it as a var so the fetched limit-ad-tracking
     * flag can be stored.
     */
    @get:RetainMethodSignature
    val adIdOptedOut: Boolean

    /**
     * Nullable, so implementations can report no id. In ParameterControllerImpl, persistentID and
     * GAID both return the same fetched advertising id.
     */
    @get:RetainMethodSignature
    val persistentID: String?

    @get:RetainMethodSignature
    val GAID: String?

    @RetainMethodSignature
    fun getIsAgeRestrictedUser(): Boolean

    @get:RetainMethodSignature
    val userPermissions: String

    @get:RetainMethodSignature
    val permissions: String

    @get:RetainMethodSignature
    val carriers: String

    /**
     * Defaults to false unless an implementation overrides it.
     */
    @get:RetainMethodSignature
    val supportsMultipleWindow: Boolean
        get() = false

    @get:RetainMethodSignature
    val androidId: String

    /**
     * These Build-backed getters read static build properties, so every call returns the same
     * value.
     */
    @get:RetainMethodSignature
    val deviceFingerPrint: String
        get() = Build.FINGERPRINT

    @get:RetainMethodSignature
    val deviceManufacturer: String
        get() = Build.MANUFACTURER

    @get:RetainMethodSignature
    val deviceBrand: String
        get() = Build.BRAND

    @get:RetainMethodSignature
    val device: String
        get() = Build.DEVICE

    @get:RetainMethodSignature
    val deviceProduct: String
        get() = Build.PRODUCT

    @get:RetainMethodSignature
    val targetSDKVersion: Float

    /**
     * This getter and the other Void? getters below always return null, since null is the only
     * value a Void? can hold.
     */
    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val privacyTrackingStatus: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val supportedInterfaceSettings: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val ATSSettings: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val macCatalyst: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val iOSAppOnMac: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val identifierForVendor: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val xcodeVersion: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val supportsMultipleScenes: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val SKAdNetworkItems: Void?
        get() = null

    @get:RetainMethodSignature
    @Suppress("UNUSED")
    val screenTraits: Void?
        get() = null

    /**
     * Returns null when no extra is stored under the key.
     */
    @RetainMethodSignature
    fun getUserExtra(key: String): String?

    @RetainMethodSignature
    fun getUserExtras(): String

    /**
     * Implementations report whether test mode is on.
     */
    @RetainMethodSignature
    fun isTestModeEnabled(): Boolean
}
