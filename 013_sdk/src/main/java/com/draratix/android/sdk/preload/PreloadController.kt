package com.draratix.android.sdk.preload

import android.content.Context

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.DraraTixWebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Controller for the creation and management of the HYPRCacheListener JS API that is used in the webview.
 *
 * @property removalListener Callback interface used to notify JS that a preload control object was removed.
 *
 * @property applicationContext Used to access global information about the application environment and the application's
 * implicit theme.
 * @property preloadedWebViewMap Map for storing a preload control state for a particular ad.
 */
class PreloadController internal constructor(
    jsEngine: JavaScriptEngine,
    private val imageCacheManager: ImageMemoryCache,
    private val applicationContext: Context,
    private val coroutineScope: CoroutineScope
) : PreloadCallbacks, PreloadCompletionListener, CoroutineScope by coroutineScope {

    /**
     * Keyed by ad identifier; storing the same identifier again replaces the earlier web view.
     */
    private val preloadedWebViewMap: MutableMap<String, DraraTixWebView> = mutableMapOf()
    private val removalListener: PreloadCompletionListener = PreloadRemovalNotifier(jsEngine)

    init {
        // JS drives preloading through the global name HYPRCacheListener.
        jsEngine.setGlobalObject("HYPRCacheListener", this)
    }

    /**
     * Callback method for when an asset load has completed.
     * @param viewModelIdentifier an identifier corresponding to a particular ad that a preload control object stored in preloadedWebViewMap represents.
     */
    override fun onPreloadComplete(viewModelIdentifier: String) {
        // Completion is passed straight to JS; the map entry stays until removeInstance drops it.
        removalListener.onPreloadComplete(viewModelIdentifier)
    }

    /**
     * Callback method for when JS needs to asynchronously preload ad creative.
     * @param url The string containing the url for the creative (Video or Image).
     * @param width An Integer representing the width (unused).
     * @param height An Integer representing the height (unused).
     * @param scale An optional Float (unused).
     * @param flag An optional boolean (unused).
     * @param maxWidth An Integer representing the image constraint (unused).
     * @param maxHeight An Integer representing the image constraint (unused).
     */
    @RetainMethodSignature
    override fun preloadUIImage(
        url: String,
        width: Int,
        height: Int,
        scale: Float?,
        flag: Boolean?,
        maxWidth: Int?,
        maxHeight: Int?
    ) {
        // Only the URL is used; the size, scale and flag arguments do not change what gets cached.
        launch {
            imageCacheManager.loadImage(url)
        }
    }
    /**
     * Callback method for when JS needs to asynchronously preload an image.
     * @param portraitUrl The string containing the url for the image.
     * @param width An Integer representing the width (unused).
     * @param height An Integer representing the height (unused).
     * @param flag An optional boolean (unused).
     */
    @RetainMethodSignature
    override fun preloadPortraitImage(portraitUrl: String, width: Int, height: Int, flag: Boolean?) {
        launch {
            imageCacheManager.loadImage(portraitUrl)
        }
    }

    /**
     * Callback method for when JS needs to store a preload control object to know when assets have been downloaded.
     * @param viewModelIdentifier An identifier for a particular ad in JS.
     */
    override fun storeInstance(viewModelIdentifier: String) {
        DraraTixLog.d("PreloadController", "storeInstance for $viewModelIdentifier")
        launch {
            // The web view is built inside the scope's coroutine, so the map entry shows up only
            // after that coroutine runs, not when storeInstance returns.
            val fakeWebView = DraraTixWebView(applicationContext)
            fakeWebView.initialize(viewModelIdentifier, null)
           // A removeInstance that runs before this line leaves the entry behind, because this put
           // then happens after the remove.
           preloadedWebViewMap[viewModelIdentifier] = fakeWebView
        }
    }

    /**
     * Callback method for when JS needs to discard a preload control object now that all assets have been downloaded.
     * @param viewModelIdentifier An Identifier for a particular ad in JS.
     */
    override fun removeInstance(viewModelIdentifier: String) {
        DraraTixLog.d("PreloadController", "removeInstance for $viewModelIdentifier")
        // Removing an identifier that is not stored is a no-op, yet JS is still told of the
        // removal on the next line.
        preloadedWebViewMap.remove(viewModelIdentifier)
        removalListener.onPreloadComplete(viewModelIdentifier)
    }
}
