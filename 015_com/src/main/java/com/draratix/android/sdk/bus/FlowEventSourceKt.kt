/*
 * Builds a FlowEventSource that collects the given flow within the scope.
 */
package com.draratix.android.sdk.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

fun <T : Event> createFlowEventSource(flow: SharedFlow<T>, scope: CoroutineScope) =
    FlowEventSource(flow, scope)
