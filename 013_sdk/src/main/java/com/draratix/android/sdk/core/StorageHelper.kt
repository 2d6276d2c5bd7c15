package com.draratix.android.sdk.core

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks storage to determine if the js file exists.
 *
 * @param applicationContext the application context.
 */
class StorageHelper(internal val context: Context) {
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    var coreJSFilePath: String? = null

    /**
     * Checks whether the js file exists.
     * @return true if the js file exists.
     */
    suspend fun doesFileExist(): Boolean {
        // Only the path resolution runs on the IO dispatcher; exists() runs on the caller's
        // thread.
        val coreJsFileExists = File(withContext(ioDispatcher) {
            CoreJsPathResolver(this@StorageHelper)()
        }).exists()
        return coreJsFileExists
    }

    /** Deletes a stored core JS that an older SDK build wrote. */
    suspend fun setUp() = BuildVersionChecker(this).check()

    /** The stored core JS, else the bundled asset. */
    suspend fun readCoreJS(): String = CoreJsSourceLoader(this).load()

    suspend fun writeCoreJS(contents: String): Boolean = CoreJsFileWriter(this, contents).write()

    suspend fun deleteCoreJsFile(): Boolean = DeleteCoreJsFileAction(this)()
}
