/*
 * Builds the device and app JSON used as request parameters. Each toJson call reads fresh values
 * for screen size, connection, package, permissions and carrier. The ad id fields gaid and
 * adIdOptedOut are set from outside, by fetchGaid, and toJson reads whatever they hold at that
 * moment. If they are still unset, or the user is age restricted, the Android ID, read once at
 * construction, is sent in their place.
 */
package com.draratix.android.sdk.model

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Insets
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.utility.AdIdSource
import com.draratix.android.sdk.utility.AdvertisingIdProvider
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlValidator
import org.json.JSONArray
import org.json.JSONObject

private const val SDK_VERSION = "6.0.3"

@SuppressLint("HardwareIds")
internal class DeviceInfoCollector(
    private val context: Context,
    private val distributorID: String,
    private val userID: String,
    val gaidController: AdIdSource = AdvertisingIdProvider,
    private val connectionInfo: ConnectionInfo,
    private val ageRestricted: Boolean = CoreHolder.instance.ageRestricted
) : BaseParameters {

    /**
     * Volatile so that a value written by fetchGaid on another thread is seen by a later toJson.
     */
    @Volatile
    var gaid: String? = null
    @Volatile
    var adIdOptedOut: Boolean = false
    /**
     * A null from Settings becomes an empty string, so android_id is always a String.
     */
    private var androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Optional; mobile_js_version is added only once this is set.
     */
    var jsVersion: Int? = null

    /**
     * Returns a new object on each call, reflecting current device state and field values.
     */
    override suspend fun toJson(): JSONObject {
        return JSONObject().apply {
            put("distributor_id", distributorID)
            put("uid", userID)
            put("msdkv", 330)
            put("sdk_version", SDK_VERSION)
            put("device_os_version", Build.VERSION.RELEASE)
            put("device_type", "android")
            put("device_model", Build.MODEL)
            put("device_fingerprint", Build.FINGERPRINT)
            put("device_manufacturer", Build.MANUFACTURER)
            put("device_brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("device_product", Build.PRODUCT)
            // Logical density, for example 2.625 on a device with a density of 420 dpi.
            val density = context.resources.displayMetrics.density
            val width: Int
            val height: Int
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // On API 30 and later, the size is the window bounds minus the system bar insets; for
            // example, bounds of 1080x2400 with a top inset of 63 and a bottom inset of 126 give
            // 1080x2211.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                val insets: Insets =
                    metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                metrics.bounds.width()
                insets.left
                width = metrics.bounds.width() - insets.left - insets.right
                height = metrics.bounds.height() - insets.top - insets.bottom
            } else {
                val metrics = DisplayMetrics()

                // Before API 30, the size comes from the default display's metrics.
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(metrics)
                width = metrics.widthPixels
                height = metrics.heightPixels
            }
            put("device_width", width)
            put("device_height", height)
            put("pxratio", density)
            put("connection_type", connectionInfo.connectionType())
            put("bundle_id", context.packageName)
            val pm = context.packageManager
            // A NameNotFoundException here is not caught, so it would leave toJson.
            val app = pm.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            put("bundle_version", app.versionName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reports whether the app's network security config allows cleartext HTTP.
                put("cleartext_traffic_permitted", NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted)
            } else {
                put("cleartext_traffic_permitted", true) // before API 23 you could always perform non-secure ad requests
            }
            try {
                // If the lookup fails, target_sdk_version is simply left out.
                val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
                put("target_sdk_version", applicationInfo.targetSdkVersion)
            } catch (e: PackageManager.NameNotFoundException) {

            }

            try {
                val permissionsList = UrlValidator.getPermissions(context)
                put("permissions", JSONArray(permissionsList))
                // Add the grant state of each known user permission.
                val userPermissionState = JSONObject()
                // Every AndroidPermission entry is reported, and any state other than granted
                // counts as DENIED.
                AndroidPermission.values().forEach {
                    val permissionStatus = if (ContextCompat.checkSelfPermission(context, it.manifestName) == PackageManager.PERMISSION_GRANTED) {
                        PermissionStatus.GRANTED
                    } else {
                        PermissionStatus.DENIED
                    }
                    userPermissionState.put(it.jsonName, permissionStatus.jsonValue)
                }
                put("user_permissions", userPermissionState);
            } catch (e: PackageManager.NameNotFoundException) {
                // When getPermissions throws, neither permissions nor user_permissions is added.
                DraraTixLog.d("Unable to get list of permissions from Android Manifest")
            }

            put("age_restricted_user", ageRestricted)
            // The ad id is used only for users who are not age restricted and only after fetchGaid
            // has stored one.
            if (!ageRestricted && gaid != null) {
                put("gaid", gaid)
                put("ad_id_opted_out", adIdOptedOut)
                put("persistent_id", gaid)
            } else {
                put("android_id", androidId)
                // In org.json, putting null removes the key, so persistent_id is absent in this
                // branch.
                put("persistent_id", null)
            }
            jsVersion?.let {
                put("mobile_js_version", it)
            }

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Carrier data is added only when the SIM is ready; otherwise carrier_data is absent.
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                val carrierName = telephonyManager.networkOperatorName
                val carrierCountryCode: String?
                val carrierNetworkCode: String?
                val operator = telephonyManager.networkOperator
                if (!TextUtils.isEmpty(operator)) {
                    // The operator string is MCC followed by MNC, so "310260" splits into "310"
                    // and "260".
                    carrierCountryCode = operator.substring(0, 3)
                    carrierNetworkCode = operator.substring(3)
                } else {
                    // Null values remove these keys, so carrier_data then holds only carrier_name.
                    carrierCountryCode = null
                    carrierNetworkCode = null
                }

                put("carrier_data", JSONObject().apply {
                    put("carrier_name", carrierName)
                    put("mobile_country_code", carrierCountryCode)
                    put("mobile_network_code", carrierNetworkCode)
                })
            }
        }
    }
}
