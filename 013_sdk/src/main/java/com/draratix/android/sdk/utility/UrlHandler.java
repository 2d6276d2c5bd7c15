/*
 * Normalizes URLs and turns a base URL and a URL, or an external-navigation flag and a URL, into a
 * NavigationState.
 */
package com.draratix.android.sdk.utility;

public interface UrlHandler {

    String normalizeUrl(String url);

    NavigationState buildUrl(String baseUrl, String url);

    NavigationState buildUrlResult(boolean allowExternalNav, String url);
}
