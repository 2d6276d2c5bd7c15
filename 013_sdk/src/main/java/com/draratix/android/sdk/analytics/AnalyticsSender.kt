package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.network.NetworkController

/**
 * Sends the SDK's analytics: errors go to the core script through [cecErrorReporter], requests
 * through [networkController].
 */
internal class AnalyticsSender(
    val jsEngine: JavaScriptEngine,
    val cecErrorReporter: CecErrorReporter,
    val networkController: NetworkController
)
