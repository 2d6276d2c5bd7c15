package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsScriptEngine

/**
 * Provides an API to access preferences from the JS SDK. This class is for storing private
 * preferences, and not for accessing shared preferences across the host application.
 *
 * This class adds the draraTixLocalStorage variable to the JS engine to allow JS code to
 * store and retrieve plain string values through getItem and setItem. The underlying
 * storage is a SharedPreferences file opened from the provided context.
 *
 * @param context The Android context used to access preferences and storage.
 * @param jsBridge The JavaScript interface used to make this API available to the JavaScript.
 */
class LocalStorage(
    context: Context,
    jsBridge: JsScriptEngine
) {

    companion object {
        fun getPreferences(context: Context): SharedPreferences {
            // A separate private file keeps these values apart from the app's default shared
            // preferences.
            return context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
        }
    }

    /**
     * Lazy so the preferences file is opened on first use from JS rather than when the object is
     * built.
     */
    private val preferences: SharedPreferences by lazy {
        getPreferences(context)
    }

    init {
        // JS reaches getItem and setItem through this name, so the method signatures must stay
        // stable.
        jsBridge.exposeToScript("draraTixLocalStorage", this)
    }

    /**
     * Get the string value of the preference mapped to the passed in [key].
     *
     * @param key The key for the value to retrieve.
     * @return The string stored in the key, or a null string if no mapping exists.
     */
    @RetainMethodSignature
    fun getItem(key: String): String? {
        // For "ad_id_opted_out" with nothing stored, the result is the string "false"; every other
        // missing key gives null.
        return if (key == "ad_id_opted_out") {
            // The opt out status defaults to "false" when nothing is stored
            preferences.getString(key, false.toString())
        } else {
            preferences.getString(key, null)
        }
    }

    /**
     * Store the passed in [value] in the preference mapped to [key].
     *
     * @param key   The key to store the value under.
     * @param value The string the app wants stored in the preferences.
     */
    @RetainMethodSignature
    fun setItem(key: String, value: String) {
        // apply writes to disk asynchronously; a read right after still sees the new value from
        // memory.
        preferences.edit().putString(key, value).apply()
    }
}
