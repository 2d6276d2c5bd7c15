/*
 * Loads the core script text, preferring the copy held by the CoreScriptStore and falling back to
 * the bundled asset of the same name.
 */
package com.draratix.android.sdk.core

import kotlinx.coroutines.withContext

internal class CoreScriptLoadLambda(private val loader: CoreScriptStore) {

    private val coreScriptName = "sdk_core.min.js"

    suspend fun load(): String {
        return if (loader.hasCoreJsFile()) {
            val content: String? = withContext(loader.dispatcher) {
                ReadFileLambda(loader).read()
            }
            // A null read, for example when the stored file is not found, also falls back to the
            // asset.
            content ?: readAsset(coreScriptName)
        } else {
            readAsset(coreScriptName)
        }
    }

    private fun readAsset(name: String) =
        loader.context.assets.open(name).bufferedReader().use { it.readText() }

}
