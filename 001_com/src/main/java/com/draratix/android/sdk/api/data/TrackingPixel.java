package com.draratix.android.sdk.api.data;

/**
 * Wrapper for objects which have all the information to construct a pixel GET request.
 */
public final class TrackingPixel {
    private final String _name;
    private final String _url;
    /**
     * This field is nullable and stays null unless the three-argument constructor is used. Only
     * progress pixels read it.
     */
    private Integer offset;

    /**
     * This constructor is meant for pixels that carry no time offset. Passing one of these as a
     * "progress" pixel makes the unboxing in VastVideoTracking throw.
     */
    public TrackingPixel(String name, String url) {
        this._name = name;
        this._url = url;
        offset = null;
    }

    public TrackingPixel(String name, String url, Integer offset) {
        this._name = name;
        this._url = url;
        this.offset = offset;
    }

    public final String getUrl() {
        return _url;
    }

    public final String getName() {
        return _name;
    }

    public final Integer getOffset() {
        return offset;
    }
}
