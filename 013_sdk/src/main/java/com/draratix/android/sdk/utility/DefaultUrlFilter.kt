/*
 * Turns URL checks into events sent through the wrapped PresentationController. buildUrl and
 * buildUrlResult cast the reply to a non-null String and map it to a NavigationState with parse.
 * normalizeUrl returns the reply as a nullable String without parsing it. PresentationController
 * and CoroutineScope calls are delegated to the constructor arguments.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.presentation.PresentationController
import kotlinx.coroutines.CoroutineScope

internal class DefaultUrlFilter(
    val eventPublisher: PresentationController,
    val scope: CoroutineScope
) : PresentationController by eventPublisher, UrlHandler, CoroutineScope by scope {

    override fun buildUrl(url: String, mimeType: String): NavigationState {
        val event = mapOf("url" to url, "mimeType" to mimeType)
        // The cast throws if sendEvent returns null or a value that is not a String.
        val result = eventPublisher.sendEvent("shouldRedirectURL", event) as String
        val navigationState = parse(result)
        DraraTixLog.d("DefaultURLFilter", "shouldRedirectURL returned with " + navigationState.value)
        return navigationState
    }

    override fun buildUrlResult(isMainFrame: Boolean, url: String): NavigationState {
        val event = mapOf(
            "url" to url,
            "isMainFrame" to isMainFrame
        )

        val result = eventPublisher.sendEvent("urlNavigationAttempt", event) as String
        val navigationState = parse(result)
        DraraTixLog.d("DefaultURLFilter", "urlNavigationAttempt returned with " + navigationState.value)
        return navigationState
    }

    override fun normalizeUrl(url: String): String? {
        val event = mapOf("url" to url)
        return eventPublisher.sendEvent("windowOpenAttempt", event) as String?
    }
}
