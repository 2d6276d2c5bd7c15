/*
 * Gathers device, app, user and mediation values for ad requests and hands them to JavaScript. The
 * constructor registers the object as a global in the JavaScript engine, and scripts then read
 * each value through the RequestParamProvider getters. Most getters build a fresh string from the
 * Context, system services or DraraTixGlobals.delegate on every read, so values match the moment
 * of the call. The advertising id fields are the only mutable state: they start as null and false,
 * and GaidFetchCoroutine fills them in later through gaidController.
 */
package com.draratix.android.sdk.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.utility.ConnectionTypeProvider
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Marker
import com.draratix.android.sdk.utility.GaidFetcher
import kotlin.math.floor
import org.json.JSONArray
import org.json.JSONObject

/**
 * Provides parameter values for ad requests
 */
internal class ParameterControllerImpl(
    private val context: Context,
    private val jsEngine: JavaScriptEngine,
    private val powerSaveMode: PowerSaveObserver,
    private val connectionInfo: Marker,
) : RequestParamProvider {

    /**
     * GaidFetchCoroutine calls fetch on this fetcher and copies the result into gaid and
     * adIdOptedOut.
     */
    val gaidController = GaidFetcher(context)

    /**
     * Stays null until a fetch succeeds. It is volatile so that a write from the fetching
     * coroutine is visible to the getters when they run on another thread.
     */
    @Volatile
    @JvmField
    var gaid: String? = null

    @Volatile
    override var adIdOptedOut: Boolean = false

    /**
     * The object is exposed to scripts here, before any advertising id fetch, so early reads of
     * GAID and persistentID return null.
     */
    init {
        jsEngine.setGlobalObject("HYPRRequestParamListener", this)
    }

    /**
     * Gives "{}" when no Unity version is set, otherwise for example {"unity_version":"2022.3"}.
     */
    override val unityParams: String
        get() {
            val unityParams = JSONObject()
            val unityVersion = DraraTixGlobals.delegate.mediation.unityVersion
            unityVersion?.let {
                unityParams.put("unity_version", it)
            }
            return unityParams.toString()
        }

    /**
     * The "mediator" object is added only when at least one of name, sdkVersion or adapterVersion
     * is non-null, and each null field is left out. Name "X" alone gives
     * {"mediator":{"name":"X"}}, and all three null give "{}".
     */
    override val mediationParams: String
        get() {
            val mediationParams = JSONObject()
            with(DraraTixGlobals.delegate.mediation) {
                if (name != null || sdkVersion != null || adapterVersion != null) {
                    val mediator = JSONObject()
                    name?.let {
                        mediator.put("name", this.name)
                    }
                    sdkVersion?.let {
                        mediator.put("sdk_version", this.sdkVersion)
                    }
                    adapterVersion?.let {
                        mediator.put("adapter_version", this.adapterVersion)
                    }
                    mediationParams.put("mediator", mediator)
                }
            }
            return mediationParams.toString()
        }

    override val mraidSupportsString =
        "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}"

    /**
     * Both screen dimensions are converted by DisplayUtils.pxToDp and floored, so a width of 411.4
     * dp is reported as 411.
     */
    override val maxFrameSize: String
        get() {
            val metrics = context.resources.displayMetrics
            val width = floor(DisplayUtils.pxToDp(metrics.widthPixels, context)).toInt()
            val height = floor(DisplayUtils.pxToDp(metrics.heightPixels, context)).toInt()
            val sizeJson = JSONObject()
            sizeJson.put("width", width)
            sizeJson.put("height", height)
            return sizeJson.toString()
        }

    /**
     * Requires the injected Marker to also implement ConnectionTypeProvider, otherwise the cast
     * throws ClassCastException on every read.
     */
    override val connectionType: String
        get() = (connectionInfo as ConnectionTypeProvider).getConnectionType()

    override val bundleID: String
        get() = context.packageName

    /**
     * Falls back to "Unknown" when the manifest has no versionName or a RuntimeException escapes.
     * Android 13 and later use the PackageInfoFlags overload, and older releases use the int-flag
     * overload.
     */
    override val bundleVersion: String
        get() = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0)).versionName ?: "Unknown"
            } else {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionName ?: "Unknown"
            }
        } catch (e: RuntimeException) {
            "Unknown"
        }

    /**
     * Returns the same frame-size JSON as maxFrameSize.
     */
    override val screenSize: String
        get() = maxFrameSize

    /**
     * Requires the injected PowerSaveObserver to be a DefaultPowerSaveModeListener, because the
     * cast throws otherwise.
     */
    override fun getIsLowPowerEnabled(): Boolean =
        (powerSaveMode as DefaultPowerSaveModeListener).isPowerSaveMode

    /**
     * Before Android M the NetworkSecurityPolicy API does not exist, so cleartext is reported as
     * permitted.
     */
    override val clearTextPermitted: Boolean
        get() {
            var cleartextNetworkAllowed = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cleartextNetworkAllowed = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted
            }
            return cleartextNetworkAllowed
        }

    override val persistentID: String?
        get() = gaid

    override val GAID: String?
        get() = gaid

    override fun getIsAgeRestrictedUser(): Boolean = DraraTixGlobals.delegate.ageRestricted

    override fun isTestModeEnabled(): Boolean = DraraTixGlobals.delegate.testMode

    /**
     * Returns null when the key is not among the user extras.
     */
    override fun getUserExtra(key: String): String? {
        val userExtras = DraraTixGlobals.delegate.userExtras
        return userExtras[key]
    }

    override fun getUserExtras(): String {
        return JSONObject(DraraTixGlobals.delegate.userExtras
            .toMap())
            .toString()
    }

    /**
     * Both when expressions are exhaustive over DraraTixPermissions, so a new enum value will not
     * compile until it gets a manifest permission and a JSON key. A typical result is
     * {"microphone_permission":"denied","camera_permission":"authorized","calendar_permission":"denied"}.
     */
    override val userPermissions: String
        get() {
            val permissions = JSONObject()
            try {
                for (permission in DraraTixPermissions.values()) {
                    val perm = when(permission) {
                        DraraTixPermissions.MICROPHONE -> "android.permission.RECORD_AUDIO"
                        DraraTixPermissions.CAMERA -> "android.permission.CAMERA"
                        DraraTixPermissions.CALENDAR -> "android.permission.WRITE_CALENDAR"
                    }
                    val status = if (ContextCompat.checkSelfPermission(
                            context, perm) == PackageManager.PERMISSION_GRANTED) {
                        "authorized"
                    } else {
                        "denied"
                    }
                    val name = when(permission) {
                        DraraTixPermissions.MICROPHONE -> "microphone_permission"
                        DraraTixPermissions.CAMERA -> "camera_permission"
                        DraraTixPermissions.CALENDAR -> "calendar_permission"
                    }
                    permissions.put(name, status)
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                DraraTixLog.d("ParameterControllerImpl", "Unable to get list of permissions from Android Manifest")
            }
            return permissions.toString()
        }

    /**
     * Lists every permission requested in this app's manifest as a JSON array. It yields "[]" when
     * the manifest requests none or the package lookup fails.
     */
    override val permissions: String
        get() {
            var permissionList = JSONArray()
            try {
                val reqPermissions = mutableListOf<String>()
                val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                pInfo.requestedPermissions?.also { reqPermissions.addAll(it) }
                permissionList = JSONArray(reqPermissions)
            } catch (ex: PackageManager.NameNotFoundException) {
                DraraTixLog.d("ParameterControllerImpl", "Unable to get list of permissions from Android Manifest")
            }
            return permissionList.toString()
        }

    /**
     * Reports at most one carrier, under key "0", and only when the SIM is ready; otherwise it
     * returns "{}".
     */
    override val carriers: String
        get() {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val carriers = JSONObject()
            if (manager.simState == TelephonyManager.SIM_STATE_READY) {
                val carrierName = manager.networkOperatorName
                val mcc: String?
                val mnc: String?
                val networkOperator = manager.networkOperator
                if (TextUtils.isEmpty(networkOperator)) {
                    mcc = null
                    mnc = null
                } else {
                    // The operator string is the country code followed by the network code, so
                    // "310260" splits into "310" and "260". When it is empty both are null, and
                    // JSONObject.put with a null value leaves those keys out.
                    mcc = networkOperator.substring(0, 3)
                    mnc = networkOperator.substring(3)
                }
                val carrier = JSONObject()
                carrier.put("carrier_name", carrierName)
                carrier.put("mobile_country_code", mcc)
                carrier.put("mobile_network_code", mnc)
                carriers.put("0", carrier)
            }
            return carriers.toString()
        }

    /**
     * Gives an empty string when Settings returns no ANDROID_ID.
     */
    override val androidId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    override val targetSDKVersion: Float
        get() {
            // The integer target level is widened to a float, so 34 becomes 34.0.
            return context.applicationContext.applicationInfo.targetSdkVersion.toFloat()
        }

    override val deviceWidth: Int
        @Suppress("DEPRECATION")
        get() {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On Android R and later the width is the window bounds minus the left and right
            // system-bar insets, counted even when the bars are hidden. For example, 1080 minus 0
            // and 0 gives 1080. Older releases use the default display's full pixel width.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                windowMetrics.bounds.width() - insets.left - insets.right
            } else {
                val size = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(size)
                size.widthPixels
            }
        }

    override val deviceHeight: Int
        @Suppress("DEPRECATION")
        get() {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On Android R and later the height is the window bounds minus the top and bottom
            // system-bar insets. For example, 2400 minus 63 and 126 gives 2211.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val size = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(size)
                size.heightPixels
            }
        }

    /**
     * Display density in pixels per dp; a value of 3.0 means each dp spans 3 pixels.
     */
    override val pxRatio: Float
        get() {
            val displayMetrics = context.resources.displayMetrics
            return displayMetrics.density
        }
}
