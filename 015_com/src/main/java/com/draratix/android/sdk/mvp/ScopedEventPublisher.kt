/*
 * Wraps a PresentationModel so it can also act as an EventSink. Each lifecycle event becomes an
 * "onLifecycleEvent" page load launched in the supplied scope, while every other PresentationModel
 * call forwards unchanged to the wrapped model.
 */
package com.draratix.android.sdk.mvp

import com.draratix.android.sdk.presentation.PresentationModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScopedEventPublisher(
    private val publisher: PresentationModel,
    private val scope: CoroutineScope
) : EventSink, PresentationModel, CoroutineScope by scope {

    override fun sendLifecycleEvent(event: String) {
        // The load runs without blocking, so the caller does not wait for it to finish.
        launch {
            publisher.loadPage("onLifecycleEvent", mapOf("event" to event))
        }
    }

    override fun loadPageNow(pageName: String, params: Map<String, Any?>?) = publisher.loadPageNow(pageName, params)

    override fun getSessionId(): String? = publisher.getSessionId()

    override suspend fun reload() = publisher.reload()

    override suspend fun loadPage(pageName: String, params: Map<String, Any?>?) = publisher.loadPage(pageName, params)
}
