/*
 * Top-level factory that wraps the given JsEngine in a new PreloadControllerImpl, exposed to Java
 * as ControllerFactory.
 */
@file:JvmName("ControllerFactory")

package com.draratix.android.sdk.preload

import com.draratix.android.sdk.core.js.JsEngine

/**
 * creates a [PreloadControllerImpl]
 */
internal fun create(jsEngine: JsEngine): PreloadControllerImpl {
    return PreloadControllerImpl(jsEngine)
}
