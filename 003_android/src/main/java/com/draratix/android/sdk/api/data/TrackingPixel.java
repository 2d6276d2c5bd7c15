/*
 * Pairs a tracking pixel's name with its URL as an immutable value and does not validate either
 * string.
 */
package com.draratix.android.sdk.api.data;

public final class TrackingPixel {
    private final String name;
    private final String url;

    public TrackingPixel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getName() {
        return this.name;
    }
}
