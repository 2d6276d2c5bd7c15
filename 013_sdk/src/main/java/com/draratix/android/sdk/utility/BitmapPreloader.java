package com.draratix.android.sdk.utility;

import android.graphics.Bitmap;

/**
 * Defines the method used for loading the bitmap data for requested assets.
 */
public interface BitmapPreloader {

    /**
     * Suspending call: it may return the coroutine-suspended marker.
     */
    Object preloadBitmap(String url, Bitmap scaledBitmap, CoroutineContinuation continuation);
}
