package com.draratix.android.sdk.overlay;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.core.ActivityEvents;

import kotlin.coroutines.Continuation;

/**
 * Handles activity results for the browser and attaches restored activities.
 */
public interface ActivityResultHandler {

    /**
     * Suspending call: the return value may be the coroutine-suspended marker. requestCode and
     * resultCode are passed through unchanged from the activity result.
     */
    Object handleActivityResult(
        Context applicationContext,
        int requestCode,
        int resultCode,
        Intent data,
        ActivityEvents eventListener,
        Continuation continuation
    );

    /**
     * Attaches an activity that is being restored.
     *
     * @param activity the new activity
     */
    void attachActivity(AppCompatActivity activity);
}
