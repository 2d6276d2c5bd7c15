/*
 * Runs a MainThreadTask for the given context and url on the main dispatcher through withContext,
 * and returns Unit.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Runs the context task on the main dispatcher.
 */
public final class MainThreadTaskRunner implements ContextTaskRunner {
    @Override
    public final Object runWithContext(Context context, String url, CoroutineContinuation continuation) {
        Object result;
        // When withContext suspends, it returns the COROUTINE_SUSPENDED marker, which is passed up
        // so the caller suspends as well. Otherwise the task's own result is discarded.
        if ((result = BuildersKt.withContext(Dispatchers.getMain(), new MainThreadTask(context, url, null), continuation))
                == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
