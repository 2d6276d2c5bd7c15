package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine

/**
 * Controller for the creation and management of the localStorage JS API that is used in the webview.
 *
 * @property preferences SharedPreferences to use for localStorage operations. By default, it will lazily initialize
 * if needed.
 */
class LocalStorageBridge(appContext: Context, jsEngine: JavaScriptEngine) {

    /**
     * The file is opened only on the first getItem or setItem, so building the bridge does no disk
     * work.
     */
    private val preferences: Lazy<SharedPreferences> = lazy {
        appContext.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
    }

    init {
        // JS reaches getItem and setItem through the global name draraTixLocalStorage, so that name
        // and the method signatures must stay in step with the JS side.
        jsEngine.setGlobalObject("draraTixLocalStorage", this)
    }

    /**
     * Retrieves data from the local storage SharedPreferences and returns a JS handleable data type.
     * @param key A String containing the identifier to get the data for.
     * @return A String or null depending on the stored type for the identifier in SharedPreferences. It should be
     * handled by JS if a null data type is returned.
     */
    @RetainMethodSignature
    fun getItem(key: String): String? {
        // This key never reads as null: an unset value comes back as the string "false", while
        // every other missing key returns null.
        return if (key == "ad_id_opted_out") {
            preferences.value.getString(key, "false") // must return "false" in case of null
        } else {
            preferences.value.getString(key, null)
        }
    }

    /**
     * Stores a String to the SharedPreferences where the key is an identifier in JS used as a storage reference.
     *
     * @param key A String that should be the data identifier used in JS.
     * @param value A String containing the data associated with the key.
     */
    @RetainMethodSignature
    fun setItem(key: String, value: String) {
        // apply() writes in the background, so a getItem right after setItem on this instance sees
        // the new value before it reaches disk.
        preferences.value.edit().putString(key, value).apply()
    }
}
