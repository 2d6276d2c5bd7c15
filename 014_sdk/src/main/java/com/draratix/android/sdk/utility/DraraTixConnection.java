/*
 * Keeps one shared connection-type setting and turns it into the connection string sent with
 * requests. With the default ACTUAL it asks the platform's connectivity and telephony services;
 * otherwise it returns the override's label. The singleton accessor, getter and setter are
 * synchronized, and an override can only be set on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DraraTixConnection {

    public enum ConnectionType {
        WIFI("WIFI"),
        THREE_G("3g"),
        ACTUAL("actual");

        private final String label;

        ConnectionType(String s) {
            label = s;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    private static DraraTixConnection instance = null;

    private ConnectionType connectionType = ConnectionType.ACTUAL;

    private DraraTixConnection() {
    }

    public synchronized static DraraTixConnection getInstance() {
        if (instance == null) {
            instance = new DraraTixConnection();
        }
        return instance;
    }

    public synchronized ConnectionType getConnectionType() {
        return connectionType;
    }

    public synchronized void setConnectionType(ConnectionType type) {
        Utils.assertRunningOnMainThread();
        // Overrides are only applied when the example settings activity is present.
        try {
            Class.forName("com.draratix.android.example.SettingsActivity");
        } catch (ClassNotFoundException e) {
            return;
        }
        connectionType = type;
    }

    /**
     * Get sdk specific connection type string based on the devices current connection type.
     *
     * @return sdk specific connection type.
     */
    public String getConnectionTypeForRequest(Context context) {
        String conn;
        if (connectionType.equals(ConnectionType.ACTUAL)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);

                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

                // WIFI is the default and is also kept when there is no active network; a
                // non-Wi-Fi network gives "roaming" while roaming, otherwise the platform's
                // subtype name (such as "LTE"), or stays "WIFI" if that name is null.
                conn = "WIFI";
                if (activeNetworkInfo != null && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {

                    if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
                        conn = "roaming";
                    } else if (activeNetworkInfo.getSubtypeName() != null) {
                        conn = activeNetworkInfo.getSubtypeName();
                    }
                }
            } else {
                // A null ConnectivityManager yields the fixed string "mockWebServer" rather than a
                // failure.
                conn = "mockWebServer";
            }
        } else {
            // Example: an override of THREE_G returns "3g"; the label "actual" is never returned
            // here, since ACTUAL always takes the device branch.
            conn = connectionType.toString();
        }
        DraraTixLog.d("Connection Type:" + conn);
        return conn;
    }
}
