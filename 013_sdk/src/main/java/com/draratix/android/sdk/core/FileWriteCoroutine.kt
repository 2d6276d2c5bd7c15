package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.IOException
import kotlin.text.Charsets

/**
 * Writes text content to a file, logging failures under the StorageHelper tag.
 *
 * @param filePath the path to write the file to.
 * @param content the file contents.
 */
internal class FileWriteCoroutine(private val filePath: String, private val content: String) {
    /**
     * Writes the file contents.
     *
     * @return true if the file was written, false otherwise.
     */
    fun write(): Boolean {
        // Only IOException is caught; any other exception from opening or writing still reaches
        // the caller.
        try {
            // Overwrites any existing file. use closes the writer even when write throws, so the
            // buffer is flushed or released.
            File(filePath).bufferedWriter(Charsets.UTF_8).use { it.write(content) }
        } catch (e: IOException) {
            DraraTixLog.e("StorageHelper", "Failed writing to file.")
            return false
        }
        return true
    }
}
