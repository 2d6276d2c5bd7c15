/*
 * Reports the active network as a short label. Below API 23 it reads the active NetworkInfo. From
 * API 23 it reads the active network's capabilities and considers only a network that has internet
 * access and is validated. Wi-Fi gives "WIFI", and cellular gives "roaming" when the telephony
 * service reports roaming or the network's subtype name otherwise. The newer path also labels
 * Bluetooth, Ethernet, VPN, Wi-Fi Aware and LoWPAN, and any case without a label ends as
 * "Undetermined", which is logged and returned.
 */
package com.draratix.android.sdk.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Default implementation of fetching the current platforms network connection
 */
public final class ConnectionTypeProvider implements Marker {
    public final Context context;

    public ConnectionTypeProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public final String getConnectionType() {
        NetworkInfo networkInfo = null;
        String connectionType;
        String networkSubtype;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager versionConnectivityManager = ContextCompat.getSystemService(this.context, ConnectivityManager.class);
            if (versionConnectivityManager != null) {
                networkInfo = versionConnectivityManager.getActiveNetworkInfo();
            }

            NetworkInfo versionNetworkInfo = networkInfo;
            // A connection is required first; a connected network that is neither Wi-Fi nor
            // mobile, such as Ethernet, gets no label on this path.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            boolean isWifi = versionNetworkInfo != null && versionNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isCellular = versionNetworkInfo != null && versionNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isConnected) {
                if (isWifi) {
                    networkSubtype = "WIFI";
                } else if (isCellular) {
                    TelephonyManager telephonyManager;
                    // Roaming takes precedence over the subtype, so a roaming LTE connection
                    // reports "roaming", not "LTE".
                    if ((telephonyManager = ContextCompat.getSystemService(this.context, TelephonyManager.class)) != null && telephonyManager.isNetworkRoaming()) {
                        networkSubtype = "roaming";
                    } else if (versionNetworkInfo != null) {
                        networkSubtype = versionNetworkInfo.getSubtypeName();
                    } else {
                        networkSubtype = null;
                    }
                } else {
                    networkSubtype = null;
                }
            } else {
                networkSubtype = null;
            }

            connectionType = networkSubtype;
        } else {
            // If the service lookup yields null, capabilities stays null and the result becomes
            // "Undetermined".
            ConnectivityManager connectivityManager = ContextCompat.getSystemService(this.context, ConnectivityManager.class);
            NetworkCapabilities capabilities = null;
            if (connectivityManager != null) {
                capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            }

            NetworkCapabilities networkCapabilities = capabilities;
            // A connected but not yet validated network, such as one behind a captive portal,
            // falls through to null and so to "Undetermined".
            if (capabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                // Transports are tested in this order and the first match wins, so a network
                // reporting both Wi-Fi and VPN transports is labelled "WIFI".
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    networkSubtype = "WIFI";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager telephonyManager;
                    if ((telephonyManager = ContextCompat.getSystemService(this.context, TelephonyManager.class)) != null && telephonyManager.isNetworkRoaming()) {
                        networkSubtype = "roaming";
                    } else {
                        // connectivityManager is non-null here because the capabilities came from
                        // it; if the active NetworkInfo is null, the label stays empty and ends as
                        // "Undetermined".
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            networkSubtype = networkInfo.getSubtypeName();
                        } else {
                            networkSubtype = null;
                        }
                    }
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    networkSubtype = "Bluetooth";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    networkSubtype = "Ethernet";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    networkSubtype = "VPN";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    networkSubtype = "Wifi Aware";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    networkSubtype = "Lowpan";
                } else {
                    networkSubtype = null;
                }
            } else {
                networkSubtype = null;
            }

            connectionType = networkSubtype;
        }

        // A null from either branch, including a null subtype name, becomes "Undetermined", so the
        // method always returns a non-null string.
        connectionType = connectionType != null ? connectionType : "Undetermined";
        DraraTixLog.d("DefaultDraraTixConnection", "Connection Type:".concat(connectionType));
        return connectionType;
    }

}
