/*
 * Lets JavaScript in the engine read and write strings in a private SharedPreferences file; the
 * object registers itself as a JavaScript interface when constructed, and the file opens on first
 * use.
 */
package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsEngine

/**
 * Class which exposes a javascript interface allowing the wrapped javascript to read and write
 * data stored in internal shared preferences.
 */
internal class LocalStorage(
    appContext: Context,
    jsEngine: JsEngine
) {
    private val preferencesLazy = lazy {
        appContext.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
    }

    val preferences: SharedPreferences
        get() = preferencesLazy.value

    init {
        jsEngine.addJavascriptInterface(this, "draraTixLocalStorage")
    }

    @RetainMethodSignature
    fun getItem(key: String): String? {
        // Only this key falls back to "false" when unset; any other missing key returns null.
        return if (key == "ad_id_opted_out") {
            preferences.getString(key, "false")
        } else {
            preferences.getString(key, null)
        }
    }

    /**
     * apply() commits in memory at once and writes to disk asynchronously.
     */
    @RetainMethodSignature
    fun setItem(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
