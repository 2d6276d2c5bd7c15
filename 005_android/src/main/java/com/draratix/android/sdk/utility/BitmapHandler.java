package com.draratix.android.sdk.utility;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to pass a [Bitmap] and a filename string for storage and further file management
 *
 */
public interface BitmapHandler {

    /**
     * Takes a continuation, so the return value follows the suspend calling convention.
     */
    @Nullable
    Object handleBitmap(@NotNull String filename, @NotNull Bitmap bitmap, @NotNull SuspendContinuation continuation);

}
