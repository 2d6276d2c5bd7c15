/*
 * Declares how an overlay takes an Activity and handles an activity result through a call that
 * takes a Continuation.
 */
package com.draratix.android.sdk.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draratix.android.sdk.core.ActivityResultData;

import kotlin.coroutines.Continuation;

public interface ActivityResultHandler {

    void attachActivity(Activity activity);

    /**
     * Returns Object, so an implementation can return either its result or a coroutine suspension
     * marker.
     */
    Object handleActivityResult(
            Context context,
            int requestCode,
            int resultCode,
            Intent data,
            ActivityResultData activityResultContinuation,
            Continuation continuation);
}
