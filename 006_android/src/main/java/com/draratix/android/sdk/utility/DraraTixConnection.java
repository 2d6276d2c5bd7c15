package com.draratix.android.sdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Allows the Connection Type to be set
 */
public class DraraTixConnection {

    private static DraraTixConnection instance = null;
    private ConnectionType connectionType = ConnectionType.ACTUAL;

    private DraraTixConnection() {

    }

    /**
     * Enum type for connection type
     */
    public enum ConnectionType {
        WIFI("WIFI"),
        THREE_G("3g"),
        ACTUAL("actual");

        private final String value;

        ConnectionType(String value) {

            this.value = value;
        }

        @Override
        public final String toString() {
            return value;
        }
    }

    /**
     * Lazily created under the class lock, so only one instance is ever made.
     */
    public synchronized static DraraTixConnection getInstance() {

        if (instance == null) {

            instance = new DraraTixConnection();
        }

        return instance;
    }


    /**
     * Returns the Connection type
     *
     * @return the connection type
     */
    public synchronized ConnectionType getConnectionType() {
        return connectionType;
    }


    /**
     * Sets the connection type. IMPORTANT: this is ignored unless the example app's
     * SettingsActivity class is present.
     *
     * @param connectionType the connection type enum
     */
    public synchronized void setConnectionType(ConnectionType connectionType) {

        Utils.assertRunningOnMainThread();

        try {
            // Overrides apply only when this class can be loaded; otherwise the call returns and
            // the type stays ACTUAL.
            Class.forName("com.draratix.android.example.SettingsActivity");
        } catch (ClassNotFoundException e) {
            // Example app not present, leave the connection type unchanged
            return;
        }

        this.connectionType = connectionType;
    }

    /**
     * Not synchronized, so it may read connectionType while another thread is setting it.
     */
    public String getConnectionTypeForRequest(Context context) {

        String connectionTypeString;

        // An override returns its fixed label; ACTUAL asks the device for the real network type.
        if (connectionType.equals(ConnectionType.ACTUAL)) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr == null) {
                //assume we are dealing with a mockWebServer
                connectionTypeString = "mockWebServer";
            } else {

                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
                // The default is "WIFI", which also covers the case of no active network.
                connectionTypeString = "WIFI";
                if (activeNetworkInfo != null && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    // this is cellular
                    if (telephony != null && telephony.isNetworkRoaming()) {
                        connectionTypeString = "roaming";
                    } else if (activeNetworkInfo.getSubtypeName() != null) {
                        // Subtype name as reported by the network, for example "LTE".
                        connectionTypeString = activeNetworkInfo.getSubtypeName();
                    }
                }
            }

        } else {
            connectionTypeString = connectionType.toString();
        }

        DraraTixLog.d("Connection Type:" + connectionTypeString);
        return connectionTypeString;
    }


}
