package com.draratix.android.sdk.om

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File

internal class OmSdkJsCacheWriter(
    private val context: Context,
    private val fileName: String,
    private val content: String
) {
    /**
     * Replaces the whole OM SDK cache directory with a single file holding [content].
     */
    fun write() {
        // Clearing the whole directory means only the most recently downloaded file survives, so
        // older cached versions are dropped.
        val file = File("${context.cacheDir.absolutePath}/draratix_omsdk/")
        if (file.exists()) {
            DraraTixLog.d("Cleaning cache directory successful = ${file.deleteRecursively()}")
        }
        // mkdir's result is ignored; if it fails, writeText throws.
        file.mkdir()
        File(file, fileName).writeText(content)
    }
}
