/*
 * Holds a named tracking URL with an optional offset, which is null when built through the
 * two-argument constructor.
 */
package com.draratix.android.sdk.api.data;

public final class TrackingPixel {

    public final String name;
    public final String url;
    public final Integer offset;

    public TrackingPixel(String name, String url) {
        this.name = name;
        this.url = url;
        offset = null;
    }

    public TrackingPixel(String name, String url, Integer offset) {
        this.name = name;
        this.url = url;
        this.offset = offset;
    }
}
