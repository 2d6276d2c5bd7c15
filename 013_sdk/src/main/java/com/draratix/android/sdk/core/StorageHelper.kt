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
internal class StorageHelper(private val applicationContext: Context) {
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    lateinit var filePath: String

    /**
     * Checks whether the js file exists.
     * @return true if the js file exists.
     */
    suspend fun doesFileExist(): Boolean {
        // Only the read of filePath runs on the IO dispatcher; exists() runs on the caller's
        // thread. Reading filePath before it is assigned throws
        // UninitializedPropertyAccessException.
        val coreJsFileExists = File(withContext(ioDispatcher) {
            filePath
        }).exists()
        return coreJsFileExists
    }
}
