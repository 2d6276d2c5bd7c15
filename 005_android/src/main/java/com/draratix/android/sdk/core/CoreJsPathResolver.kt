/*
 * Resolves the core JS file path, preferring the value cached on the storage helper and otherwise
 * building one under the app's internal files directory.
 */
package com.draratix.android.sdk.core

import java.io.File

internal class CoreJsPathResolver(private val fileStore: StorageHelper) {
    suspend operator fun invoke(): String {
        fileStore.coreJSFilePath?.let {
            return it
        }

        val coreJsDirectoryPath = "${fileStore.context.filesDir.absolutePath}/draraTix_js"
        val coreJsDirectory = File(coreJsDirectoryPath)
        if (!coreJsDirectory.exists()) {
            coreJsDirectory.mkdirs()
        }

        // Caches the path; the file itself is not created here.
        fileStore.coreJSFilePath = "$coreJsDirectoryPath/draraTix_sdk_core.js"

        return fileStore.coreJSFilePath!!
    }
}
