package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.withContext

/**
 * A class to check for an updated SDK build version and delete any out-of-date core JS file
 * as necessary.
 */
class BuildVersionChecker(private val storageHelper: StorageHelper) {

    suspend fun check() {
        val sharedPrefs = storageHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
        // A missing key reads as 0, so a first run also counts as a version change and clears any
        // stored core JS.
        if (sharedPrefs.getInt("sdk_build_version", 0) != 455) {
            withContext(storageHelper.ioDispatcher) {
                // Builds draraTix_js under filesDir and caches the path in storageHelper, so later
                // calls reuse it.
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
                try {
                    // A false result (no file, or deletion refused) is ignored; the version is
                    // still recorded below.
                    File(path).delete()
                } catch (e: SecurityException) {
                    DraraTixLog.e("Failed to delete core JS file", e)
                    // Makes the catch branch an expression of the same type as delete's Boolean
                    // result.
                    false
                }
            }

            // Runs only after the deletion attempt, so an interrupted check repeats on the next
            // launch; apply writes in the background.
            sharedPrefs.edit().putInt("sdk_build_version", 455).apply()
        }
    }

}
