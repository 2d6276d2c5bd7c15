package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

/**
 * Decodes a Bitmap from an InputStream.
 *
 * Use the [decode] method to return the bitmap or null value.
 */
internal class BitmapDecoder(private val input: InputStream) {

    fun decode(): Bitmap? {
        // use closes the stream even when decoding fails. A null result means the data could not
        // be decoded.
        input.use {
            val result = BitmapFactory.decodeStream(it)
            return result
        }
    }
}
