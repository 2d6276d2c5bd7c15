package com.draratix.android.sdk.utility

import android.annotation.SuppressLint
import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.preload.PreloadFileCache
import kotlinx.coroutines.CoroutineScope

/**
 * CoroutineScope used for the SDK. Used for CoroutineScope extension functions defined
 * and/or use of the networkRequestController, clientErrorController, or diskLruCacheHelper.
 */
@SuppressLint("StaticFieldLeak")
internal class SdkCoroutineScope(
    val context: Context,
    val clientErrorController: ClientErrorController,
    val networkRequestController: NetworkController,
    val diskLruCacheHelper: PreloadFileCache,
    val scope: CoroutineScope
) : CoroutineScope by scope
