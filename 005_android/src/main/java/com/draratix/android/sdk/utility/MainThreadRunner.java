/*
 * Implements file saving by running a MainThreadAction with the context and data on the main
 * dispatcher, suspending the caller until it finishes.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a [MainThreadAction] for the given [Context] and data on the main dispatcher
 *
 */
public final class MainThreadRunner implements FileSaver {

    @Override
    @Nullable
    public final Object saveFile(@NotNull Context context, @NotNull String data, @NotNull Continuation<? super Unit> continuation) {
        Object result = BuildersKt.withContext(
            Dispatchers.getMain(),
            new MainThreadAction(context, data, null),
            continuation
        );
        // The suspension marker is passed through when withContext suspends; otherwise the
        // action's result is dropped and Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
