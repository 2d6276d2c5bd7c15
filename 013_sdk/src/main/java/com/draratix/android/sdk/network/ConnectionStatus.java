package com.draratix.android.sdk.network;

/**
 * The connection status
 *
 */
public abstract class ConnectionStatus {

    /**
     * Gets the response code
     *
     * @return the response code
     */
    public abstract int getResponseCode();
}
