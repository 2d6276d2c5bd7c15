package com.draratix.android.sdk.network

import android.content.Context
import android.os.Build

/**
 * Tells its listeners when the device's connection comes and goes.
 */
internal interface NetworkConnectionMonitor {
    fun addListener(listener: ConnectionChangeListener)

    fun removeListener(listener: ConnectionChangeListener)
}

/** The monitor that fits the device's API level. */
internal fun createNetworkConnectionMonitor(context: Context): NetworkConnectionMonitor =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) NetworkMonitor24(context) else NetworkMonitor21(context)

/**
 * Told when the device's connection comes ([onConnectionChanged] true) and goes (false).
 */
internal interface ConnectionChangeListener {
    fun onConnectionChanged(connected: Boolean)
}
