package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.Nullable;

/**
 * Decision to close the current URL longer in the webview and instead open the provided [url]
 *
 */
public final class NavigationRedirected extends NavigationDecision {

    /**
     * Target to load instead. The parser only creates this with a non-null url.
     */
    public final String redirectUrl;

    public NavigationRedirected(@Nullable String redirectUrl) {
        super("NAVIGATION_REDIRECTED");
        this.redirectUrl = redirectUrl;
    }
}
