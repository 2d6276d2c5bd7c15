package com.draratix.android.sdk.utility;

import android.content.Context;

/**
 * Defines the method used for running a task for a url. Requires a url and a Context.
 */
public interface ContextTaskRunner {

    /**
     * Suspending call: it may return the coroutine-suspended marker.
     */
    Object runWithContext(Context context, String url, CoroutineContinuation continuation);
}
