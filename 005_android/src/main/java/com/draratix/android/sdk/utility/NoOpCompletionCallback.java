/*
 * Completion callback for callers that need one but have nothing to do when work finishes.
 */
package com.draratix.android.sdk.utility;

/**
 * no-op implementation of [CompletionCallback]
 */
public final class NoOpCompletionCallback implements CompletionCallback {

    @Override
    public final void onComplete() {
    }
}
