package com.draratix.android.sdk.preload

import com.draratix.android.sdk.core.js.JavaScriptEngine

/**
 * A Notifier for notifying JS that it should remove the preload control object that corresponds to a particular ad.
 *
 * @property jsEngine JS Runtime environment
 */
class PreloadRemovalNotifier(private val jsEngine: JavaScriptEngine) : PreloadCompletionListener {

    /**
     * Method that notifies JS to discard a preload control object that corresponds to a particular ad.
     * @param viewModelIdentifier An Identifier for a particular ad in JS.
     */
    override fun onPreloadComplete(viewModelIdentifier: String) {
        // The identifier is put between single quotes without escaping, so it has to be free of
        // quote and backslash characters for the script to work.
        jsEngine.evaluate("HYPRPreloadController.nativePreloadDidRemove('$viewModelIdentifier')")
    }
}
