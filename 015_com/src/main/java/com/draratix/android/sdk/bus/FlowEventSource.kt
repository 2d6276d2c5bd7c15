/*
 * Delivers events from a shared flow to one listener, collecting in a coroutine that subscribe
 * starts and unsubscribe cancels.
 */
package com.draratix.android.sdk.bus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class FlowEventSource<T: Event>(
    private val flow: SharedFlow<T>,
    private val scope: CoroutineScope
): EventSource<T>, CoroutineScope by scope {

    private var job: Job? = null

    override fun subscribe(eventListener: EventListener<T>, identifier: String?) {
        job = launch {
            // Events with a blank identifier reach every subscriber. With a null identifier, only
            // blank ones pass, so an event with identifier "ad1" is skipped.
            flow.collect { event ->
                if (event.identifier.isBlank() || event.identifier == identifier) {
                    eventListener.onEvent(event)
                }
            }
        }
    }

    override fun unsubscribe() {
        job?.cancel()
        job = null
    }
}
