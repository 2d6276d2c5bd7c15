/*
 * Deletes the core JS file when the build number saved in internal preferences differs from 459,
 * then saves 459 so later calls skip the deletion.
 */
package com.draratix.android.sdk.core

import android.content.Context
import kotlinx.coroutines.withContext

internal class SdkBuildVersionMigration(private val fileStore: CoreScriptStore) {
    suspend operator fun invoke() {
        val sharedPreferences =
            fileStore.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
        // A missing key reads as 0, so a first install also triggers the deletion.
        val savedSdkBuildVersion = sharedPreferences.getInt("sdk_build_version", 0)
        if (savedSdkBuildVersion != 459) {
            withContext(fileStore.dispatcher) {
                DeleteCoreJsFileAction(fileStore).invoke()
            }
            sharedPreferences.edit().apply {
                putInt("sdk_build_version", 459)
            }.apply()
        }
    }
}
