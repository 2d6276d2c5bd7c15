/*
 * Forwards web view navigation events to the presentation model, which it also delegates to. URL
 * navigation and redirect checks call loadPageNow and parse its reply into a NavigationDecision,
 * while window opens are fire-and-forget in the given scope.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.presentation.PresentationModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handler for navigation events (url navigation, window open, shouldRedirect)
 */
class NavigationEventHandler(
    private val eventPublisher: PresentationModel,
    private val scope: CoroutineScope
) : UrlNavigator, CoroutineScope by scope, PresentationModel by eventPublisher {

    /**
     * @return The decision to use for navigation
     */
    override fun handleUrlNavigation(url: String, isMainFrame: Boolean): NavigationDecision {
        // The reply is cast to String, so a null or non-string reply throws here instead of
        // reaching the parser's NoDecision fallback.
        val decisionString = loadPageNow(
            "urlNavigationAttempt",
            mapOf("url" to url, "isMainFrame" to isMainFrame)
        ) as String
        return decisionString
            .parseNavigationDecision()
            .also {
                DraraTixLog.d("urlNavigationAttempt returned with ${it.value}")
            }
    }

    override fun handleWindowOpen(url: String) {
        // This is launched in the injected scope so the caller returns at once, and window opens
        // yield no decision.
        this.launch {
            loadPage(
                "windowOpenAttempt",
                mapOf("url" to url)
            )
        }
    }

    override fun handleRedirectUrl(url: String, mimeType: String): NavigationDecision {
        val decisionString = loadPageNow(
            "shouldRedirectURL",
            mapOf("url" to url, "mimeType" to mimeType)
        ) as String
        return decisionString
            .parseNavigationDecision()
            .also {
                DraraTixLog.d("shouldRedirectURL returned with ${it.value}")
            }
    }
}
