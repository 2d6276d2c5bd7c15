/*
 * Decodes a bitmap from a stream, closing the stream even if decoding throws; BitmapFactory gives
 * null when it cannot decode.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal class DecodeStreamBitmapLambda : suspend (InputStream) -> Bitmap? {
    override suspend fun invoke(stream: InputStream): Bitmap? {
        return stream.use {
            BitmapFactory.decodeStream(it)
        }
    }
}
