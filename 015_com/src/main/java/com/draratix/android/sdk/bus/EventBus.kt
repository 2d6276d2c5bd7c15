/*
 * Parses events from identifier and data strings and routes them into one shared flow per
 * placement name, creating each flow the first time it is requested. Callers get a flow through
 * getFlow and feed it through dispatch. Dispatch does the parsing and emitting in coroutines
 * launched in the supplied scope.
 */
package com.draratix.android.sdk.bus

import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * A Bus which dispatches events to flows. The flows are generated as needed for a
 * `placementName` in the dispatching event.
 */
class EventBus<T>(
    private val script: String,
    private val factoryMethod: (identifier: String, data: String) -> Event,
    jsEngine: JsEngine,
    private val scope: CoroutineScope,
): CoroutineScope by scope {

    /**
     * Evaluated at most once, on the first getScriptResult call; a non-string result makes the
     * cast throw.
     */
    private val scriptResult by lazy {
        jsEngine.evaluate(script) as String
    }

    internal fun getScriptResult() = scriptResult

    private val flows = mutableMapOf<String, MutableSharedFlow<T>>()

    /**
     * Flows have no replay, so an event emitted while nobody collects that placement is lost.
     */
    fun getFlow(placementName: String): SharedFlow<T> = flows.getOrPut(placementName) { MutableSharedFlow() }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(placementName: String, identifier: String, data: String) {
        val scopedFlow = getFlow(placementName) as MutableSharedFlow<T>
        launch {
            val event = factoryMethod(identifier, data)
            if (event is Event.InvalidEvent) {
                DraraTixLog.d(
                    """
                Unknown parsing event:
                  identifier: $identifier
                  data:  $data
                  message:  ${event.error}
              """
                )
            } else {
                scopedFlow.emit(event as T)
            }
        }
    }
}
