package com.draratix.android.sdk.core

/**
 * Marks a screen-side listener of an ad's view model (its one user, BrowserListener, only names it
 * among its supertypes and overrides none of its members).
 */
interface ViewLifecycle
