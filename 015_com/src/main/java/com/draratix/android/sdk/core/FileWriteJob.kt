package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.IOException

/**
 * Represents an asynchronous job to write a file to local storage
 */
class FileWriteJob(
    private val path: String,
    private val content: String
) {
    /**
     * Write the data provided in the constructor to the file at the given [path].
     * Returns true if the write was successful, returns false if the file couldn't
     * be written.
     */
    suspend fun write(): Boolean {
        return try {
            // bufferedWriter truncates an existing file and creates a missing one; use closes the
            // writer even when write throws.
            File(path).bufferedWriter().use { out ->
                out.write(content)
            }
            true
        } catch (exception: IOException) {
            // Only IOException is caught, so the failure is reported as false instead of
            // propagating to the caller.
            DraraTixLog.e("Failed writing to file.")
            false
        }
    }
}
