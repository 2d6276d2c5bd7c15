package com.draratix.android.sdk.overlay;

/**
 * A wrapper around a DraraTixOverlayAdapter.
 * adapter: A DraraTixOverlayAdapter.
 */
public final class OverlayAdapterRef {
    public final DraraTixOverlayAdapter adapter;

    public OverlayAdapterRef(DraraTixOverlayAdapter adapter) {
        // Lets a presenter reach the adapter that launched it, to fire banner callbacks and set
        // its presented flag.
        this.adapter = adapter;
    }
}
