package com.draratix.android.sdk.overlay;

/**
 * Container to store an OverlayAdapter reference.
 */
public final class BrowserHolder {

    public final OverlayAdapter browser;

    /**
     * The reference is final, so a holder always points to the same adapter.
     */
    public BrowserHolder(OverlayAdapter browser) {
        this.browser = browser;
    }
}
