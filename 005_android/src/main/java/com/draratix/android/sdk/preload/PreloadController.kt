/*
 * Receives preload requests as a listener exposed to the JS engine. It caches images on the IO
 * dispatcher and keeps preloaded web views keyed by instance id. Construction registers this
 * object with the script engine. Removal notices are forwarded to a NativePreloadController built
 * on the same engine. All background work is launched in the supplied scope, which this class also
 * acts as.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.utility.CacheImageIfNeededJob
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NetworkRequestManager
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Preloads resources for later use
 */
internal class PreloadController(
    jsEngine: JsScriptEngine,
    private val assetCache: NetworkRequestManager,
    private val context: Context,
    private val scope: CoroutineScope
) : CacheListener, PreloadListener, CoroutineScope by scope {

    /**
     * Preloaded web views by instance id; storing the same id again replaces the earlier view.
     */
    private val instances = mutableMapOf<String, DraraTixWebView>()
    /**
     * The native controller here only receives removal notices; the object exposed to script is
     * this PreloadController itself, not the native controller.
     */
    private val cacheListener: PreloadListener = NativePreloadController(jsEngine).apply {
        jsEngine.exposeToScript("HYPRCacheListener", this@PreloadController)
    }

    @RetainMethodSignature
    override fun preloadUIImage(
        imageUrl: String,
        width: Int,
        height: Int,
        scale: Float?,
        flag: Boolean?,
        maxWidth: Int?,
        maxHeight: Int?
    ) {
        launch {
            withContext(Dispatchers.IO) {
                CacheImageIfNeededJob(assetCache, imageUrl).run()
            }
        }
    }

    @RetainMethodSignature
    override fun preloadPortraitImage(imageUrl: String, width: Int, height: Int, flag: Boolean?) {
        launch {
            withContext(Dispatchers.IO) {
                CacheImageIfNeededJob(assetCache, imageUrl).run()
            }
        }
    }

    override fun storeInstance(instanceId: String) {
        DraraTixLog.d("PreloadController", "storeInstance for $instanceId")
        // The view is created and stored inside the coroutine, so the map holds it only once the
        // launched work has run, not when this method returns.
        launch {
            val webView = DraraTixWebView(context = context)
            webView.preloadInstance(instanceId = instanceId, callback = null)
            instances[instanceId] = webView
        }
    }

    override fun removeInstance(instanceId: String) {
        DraraTixLog.d("PreloadController", "removeInstance for $instanceId")
        instances.remove(instanceId)
        cacheListener.onPreloadRemoved(instanceId = instanceId)
    }

    override fun onPreloadRemoved(instanceId: String) {
        cacheListener.onPreloadRemoved(instanceId = instanceId)
    }
}
