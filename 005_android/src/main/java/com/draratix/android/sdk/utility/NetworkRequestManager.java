/*
 * Groups the context and network client with shared request state: a concurrent cache map, a set
 * of active keys and a fixed retry limit of three.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import com.draratix.android.sdk.network.NetworkClient;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkRequestManager {

    public final Context context;
    public final NetworkClient networkClient;
    public final int maxRetries;
    /**
     * This is a plain HashSet, unlike the cache, so it has no synchronization of its own.
     */
    public final HashSet activeKeys;
    public final Map cache;

    public NetworkRequestManager(Context context, NetworkClient networkClient) {
        ConcurrentHashMap bitmapCache = new ConcurrentHashMap<>();

        this.context = context;
        this.networkClient = networkClient;
        this.cache = bitmapCache;
        this.maxRetries = 3;
        this.activeKeys = new HashSet<>();
    }

}
