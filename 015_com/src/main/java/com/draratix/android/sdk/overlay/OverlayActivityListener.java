package com.draratix.android.sdk.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draratix.android.sdk.presentation.PresentationModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listens for activity events for the overlay.
 */
public interface OverlayActivityListener {

    /**
     * Provide the activity to the overlay to allow the overlay access.
     *
     * @param activity the Activity
     */
    void onActivityAttached(@NotNull Activity activity);

    /**
     * The results of an activity for the given request code.
     *
     * @param context the context.
     * @param requestCode the request code for the result.
     * @param resultCode the result code for the result.
     * @param data the result, may be null.
     * @param presentationModel the presentationModel for the overlay.
     */
    @Nullable
    Object onActivityResult(@NotNull Context context, int requestCode, int resultCode,
                                   @Nullable Intent data,
                                   @NotNull PresentationModel presentationModel,
                                   @NotNull Continuation<? super Unit> continuation);
}
