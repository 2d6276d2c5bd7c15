/*
 * Maps a file name to its path under the app cache's draratix_omsdk folder.
 */
package com.draratix.android.sdk.om

import android.content.Context
import java.io.File

internal class OmSdkCacheFileResolver(
    private val context: Context,
    private val fileName: String
) {
    fun resolve(): File = File("${context.cacheDir.absolutePath}/draratix_omsdk/$fileName")
}
