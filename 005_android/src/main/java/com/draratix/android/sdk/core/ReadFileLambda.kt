/*
 * Reads the stored core script from the path that CoreJsPathResolver gives for the store,
 * returning null when that file is not found.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.withContext

internal class ReadFileLambda(private val loader: CoreScriptStore) {
    suspend fun read(): String? {
        val filePath = withContext(loader.dispatcher) {
            CoreJsPathResolver.resolve(loader)
        }
        return try {
            // Only FileNotFoundException is caught; other read errors reach the caller.
            File(filePath).inputStream().bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            DraraTixLog.e("Error reading file for path $filePath", e)
            null
        }
    }
}
