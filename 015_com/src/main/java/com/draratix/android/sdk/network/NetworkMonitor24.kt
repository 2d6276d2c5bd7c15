/*
 * Reports connectivity changes to registered listeners by registering itself as the
 * default-network callback while at least one listener exists. Registration happens when the first
 * listener is added and is undone when the last one is removed.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import com.draratix.android.sdk.utility.DraraTixLog

@RequiresApi(Build.VERSION_CODES.N)
internal class NetworkMonitor24(private val context: Context) : ConnectivityManager.NetworkCallback(),
    NetworkConnectionMonitor {

    private val listeners: MutableSet<ConnectionChangeListener> = HashSet()

    override fun addListener(listener: ConnectionChangeListener) {
        listeners.add(listener)
        if (listeners.size == 1) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Tracks only the system default network, not every network that is available.
            connectivityManager.registerDefaultNetworkCallback(this)
        }
    }

    override fun removeListener(listener: ConnectionChangeListener) {
        // Unregisters only after the last listener is removed, so removing an unknown listener
        // does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                // A failed unregister is logged instead of being thrown.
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
