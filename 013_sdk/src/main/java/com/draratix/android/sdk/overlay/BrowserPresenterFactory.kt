package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.presentation.PresenterFactory

/**
 * The browser presenter of a view model, for the browser screen that shows it: the one
 * OverlayAdapter registered before it started the screen, or else a new one bound to the screen
 * and registered under the view model's identifier.
 */
internal fun PresenterFactory.buildBrowserPresenter(
    activity: DraraTixBrowserActivity,
    viewModelIdentifier: String
): BrowserViewController =
    presenters[viewModelIdentifier]
        ?: BrowserViewController(activity, viewModelIdentifier, jsEngine, scope).also {
            presenters[viewModelIdentifier] = it
        }
