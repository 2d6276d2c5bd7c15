package com.draratix.android.sdk.utility;

/**
 * The interface Resettable.
 *
 */
public interface Resettable {

    /**
     * Restores the object to its initial state.
     */
    void reset();
}
