/*
 * Holds the CEC event dispatcher it is given. It is the only one of its three constructor
 * arguments that it keeps.
 */
package com.draratix.android.sdk.analytics;

import com.draratix.android.sdk.core.js.JsScriptEngine;
import com.draratix.android.sdk.network.NetworkClient;
import com.draratix.android.sdk.utility.DraraTixProperties;

public final class AnalyticsTracker {

    public final CecEventDispatcher cecDispatcher;

    /**
     * The JS engine and network client arguments are accepted but not stored.
     */
    public AnalyticsTracker(JsScriptEngine jsBridge, CecEventDispatcher cecDispatcher, NetworkClient networkClient) {
        this.cecDispatcher = cecDispatcher;
        DraraTixProperties.INSTANCE.getBaseUrl();
    }

}
