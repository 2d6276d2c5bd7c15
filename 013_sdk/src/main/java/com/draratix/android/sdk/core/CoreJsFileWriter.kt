/*
 * Writes the given JavaScript contents to the core JS file at
 * filesDir/draraTix_js/draraTix_sdk_core.js. It first resolves that path, creating the directory
 * and caching the path on StorageHelper, then hands the write to FileWriteCoroutine on the I/O
 * dispatcher and returns its result.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.withContext

class CoreJsFileWriter(private val storageHelper: StorageHelper, private val contents: String) {

    suspend fun write(): Boolean {
        DraraTixLog.d("StorageHelper", "writetoCoreJSFile")
        val filePath = withContext(storageHelper.ioDispatcher) {
            storageHelper.coreJSFilePath ?: run {
                val storageDir = storageHelper.context.filesDir.absolutePath + "/" + "draraTix_js"
                val directory = File(storageDir)

                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val file = "$storageDir/draraTix_sdk_core.js"
                // Caching the path lets later callers skip the directory check.
                storageHelper.coreJSFilePath = file
                file
            }
        }
        return withContext(storageHelper.ioDispatcher) {
            FileWriteCoroutine(filePath, contents).write()
        }
    }
}
