/*
 * Resolves the core script path for the store, then passes it with filePath to WriteFileLambda on
 * the store's dispatcher and returns that call's result.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext

internal class WriteCoreScriptLambda(
    private val loader: CoreScriptStore,
    private val filePath: String
) {
    suspend operator fun invoke(): Any? {
        DraraTixLog.d("StorageHelper", "writetoCoreJSFile")
        val path = withContext(loader.dispatcher) {
            CoreJsPathResolver.resolve(loader)
        }

        return withContext(loader.dispatcher) {
            WriteFileLambda(path, filePath).invoke()
        }
    }
}
