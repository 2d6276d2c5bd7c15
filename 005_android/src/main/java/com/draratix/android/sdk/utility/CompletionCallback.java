package com.draratix.android.sdk.utility;

/**
 * Common interface for a callback that does not receive or return data
 *
 */
public interface CompletionCallback {

    /**
     * Called when the work completes. Carries no result.
     */
    void onComplete();
}
