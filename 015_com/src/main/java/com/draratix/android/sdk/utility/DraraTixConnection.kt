/*
 * Returns a short label for how the device is connected, for use as the connection type sent with
 * requests. A non-ACTUAL connectionType skips detection entirely. Otherwise the active network is
 * read through NetworkCapabilities on API 23 and newer, or through the deprecated NetworkInfo on
 * older releases.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

/**
 * Determines the network connection type reported with requests
 */
@Keep
object DraraTixConnection {

    /**
     * Shared mutable override for every caller. ACTUAL turns on real detection, while WIFI or
     * THREE_G make every call return that constant's networkTransport without querying the system.
     */
    var connectionType = ConnectionType.ACTUAL

    @Keep
    enum class ConnectionType(val networkTransport: String) {
        WIFI("WIFI"),
        THREE_G("3g"),
        ACTUAL("actual");
    }

    /**
     * Return the network connection type for this device, e.g. WIFI, roaming, the mobile subtype name,
     * Bluetooth, Ethernet, VPN, or Undetermined
     */
    fun getConnectionTypeForRequest(context: Context): String {
        // A forced value wins, so THREE_G returns "3g" even when the device is on Wi-Fi.
        if(connectionType != ConnectionType.ACTUAL)
            return connectionType.networkTransport

        var result: String?
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // for android 6.0+ (API level 23+)
            val netCap: NetworkCapabilities? = cm?.getNetworkCapabilities(cm.activeNetwork)
            // A null manager, no active network or no capabilities all give a null netCap, which
            // fails this test just like a network that is not both internet-capable and validated.
            if (netCap?.run {
                hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } != true) {
                result = "Undetermined"
            } else {
                // Transports are checked in this order and the first match wins, so a network that
                // reports both Wi-Fi and cellular comes out as "WIFI".
                when {
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)-> result = "WIFI"
                    // Roaming takes precedence over the mobile subtype name.
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        @Suppress("DEPRECATION")
                        result = if (ContextCompat.getSystemService(context, TelephonyManager::class.java)
                                ?.isNetworkRoaming == true) "roaming" else cm?.activeNetworkInfo ?.subtypeName
                    }
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> result = "Bluetooth"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> result = "Ethernet"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> result = "VPN"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> result = "Wifi Aware"
                    netCap.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> result = "Lowpan"
                    else -> result = "Undetermined"
                }
            }
        } else {

            @Suppress("DEPRECATION")
            val ni = cm?.activeNetworkInfo

            val connected = ni?.isConnected == true
            val isWiFi = ni?.type == ConnectivityManager.TYPE_WIFI
            val isMobile = ni?.type == ConnectivityManager.TYPE_MOBILE

            // On this path, a connected network that is neither Wi-Fi nor mobile, such as
            // Ethernet, is reported as "Undetermined".
            if (connected) {
                result = if (isWiFi) {
                    "WIFI"
                } else if (isMobile) {
                    if (ContextCompat.getSystemService(context, TelephonyManager::class.java)
                            ?.isNetworkRoaming == true) "roaming" else ni?.subtypeName
                } else {
                    "Undetermined"
                }
            } else {
                result = "Undetermined"
            }
        }
        // This is logged before the null fallback, so a missing subtype name is logged as null but
        // returned as "Undetermined".
        DraraTixLog.d("Connection Type:$result")
        return result ?: "Undetermined"
    }
}
