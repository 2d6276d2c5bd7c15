package com.draratix.android.sdk.utility;

/**
 * A Resettable that doesn't do anything.
 *
 */
public final class NoOpResettable implements Resettable {

    /**
     * Null-object implementation for when nothing needs resetting.
     */
    @Override
    public final void reset() {
        // No-op
    }
}
