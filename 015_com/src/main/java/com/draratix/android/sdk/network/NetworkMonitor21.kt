/*
 * Reports connectivity changes to registered listeners by acting as its own ConnectivityManager
 * network callback. The callback is registered with the system only while the listener set is
 * non-empty: adding the first listener registers it, and removing the last one unregisters it.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import com.draratix.android.sdk.utility.DraraTixLog

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class NetworkMonitor21(private val context: Context) : ConnectivityManager.NetworkCallback(),
    NetworkConnectionMonitor {

    private val listeners: MutableSet<ConnectionChangeListener> = HashSet()

    override fun addListener(listener: ConnectionChangeListener) {
        listeners.add(listener)
        if (listeners.size == 1) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With registerNetworkCallback, onAvailable and onLost fire for each network that
            // matches this request, not only for the default network.
            val networkCallback = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(networkCallback, this)
        }
    }

    override fun removeListener(listener: ConnectionChangeListener) {
        // Unregisters only when this call removed the final listener, so removing an unknown
        // listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                // The failure is logged and swallowed, so removeListener does not throw.
                DraraTixLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    override fun onAvailable(network: Network) {
        listeners.forEach { it.onConnectionChanged(true) }
    }

    override fun onLost(network: Network) {
        listeners.forEach { it.onConnectionChanged(false) }
    }
}
