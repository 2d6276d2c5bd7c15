/*
 * Contract for sending a named event with optional data to a view model on a worker thread and
 * getting back its reply.
 */
package com.draratix.android.sdk.presentation;

import androidx.annotation.WorkerThread;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewModelEventPublisher {
    @WorkerThread
    @Nullable
    Object publishEvent(@NotNull String eventName, @Nullable Map data);

}
