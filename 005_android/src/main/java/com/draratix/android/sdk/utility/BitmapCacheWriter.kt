/*
 * Caches a bitmap twice: a soft reference in the manager's memory map, then a PNG file under the
 * app cache directory.
 */
package com.draratix.android.sdk.utility

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

internal suspend fun NetworkRequestManager.bitmapCacheWriter(
    imageKey: String,
    bitmap: Bitmap
) {
    // update cache with new entry
    cache[imageKey] = SoftReference(bitmap)

    // write file to disk
    try {
        // The file name is the key's hashCode as decimal text, the same name diskBitmapLoader and
        // imageFetcher compute to find it.
        val file = File(context.cacheDir, imageKey.hashCode().toString())
        val out = BufferedOutputStream(FileOutputStream(file), 65535)
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
        out.flush()
        out.close()
    } catch (e: IOException) {
        DraraTixLog.e("Exception storing the image $imageKey to disk", e)
    }
}
