/*
 * Loads the core JavaScript source, preferring the stored file and falling back to the bundled
 * sdk_core.min.js asset. The file path is resolved with the same rule as the writer and cached on
 * StorageHelper.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.withContext

class CoreJsSourceLoader(private val storageHelper: StorageHelper) {

    suspend fun load(): String {
        val jsFile = "sdk_core.min.js"
        // When the helper reports no stored file, the asset is read without resolving the path.
        if (!storageHelper.doesFileExist()) {
            return readAsset(jsFile)
        }
        val content = withContext(storageHelper.ioDispatcher) {
            // Same path rule as the writer and version checker:
            // filesDir/draraTix_js/draraTix_sdk_core.js, cached after first use.
            val path = withContext(storageHelper.ioDispatcher) {
                storageHelper.coreJSFilePath ?: run {
                    val storageDir = storageHelper.context.filesDir.absolutePath + "/" + "draraTix_js"
                    val directory = File(storageDir)

                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    val file = "$storageDir/draraTix_sdk_core.js"
                    storageHelper.coreJSFilePath = file
                    file
                }
            }
            getFileContent(path)
        }

        // Falls back to the bundled asset when the stored file can't be read
        return content ?: readAsset(jsFile)
    }

    private fun getFileContent(filePath: String): String? {
        return try {
            File(filePath).bufferedReader().use {
                it.readText()
            }
        } catch (e: FileNotFoundException) {
            DraraTixLog.e("Error reading file for path $filePath", e)
            null
        }
    }

    private fun readAsset(fileName: String): String {
        // Failures to open or read the asset are not caught here and reach the caller.
        return storageHelper.context.assets.open(fileName).use {
            it.bufferedReader().use {
                it.readText()
            }
        }
    }

}
