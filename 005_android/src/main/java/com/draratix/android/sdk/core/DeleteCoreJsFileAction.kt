/*
 * Deletes the core JS file, resolving its path on the storage helper's IO dispatcher; false means
 * nothing was deleted, including when the file is absent or a SecurityException is caught.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.withContext

internal class DeleteCoreJsFileAction(private val fileStore: StorageHelper) {
    suspend operator fun invoke(): Boolean {
        val coreJsPath = withContext(fileStore.ioDispatcher) {
            CoreJsPathResolver(fileStore).invoke()
        }

        val coreJsFile = File(coreJsPath)
        return try {
            coreJsFile.delete()
        } catch (exception: SecurityException) {
            DraraTixLog.e("Failed to delete core JS file", exception)
            false
        }
    }
}
