package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * Class reponsible for providing access to Android Shared Preferences to the wrapped Javascript.
 *
 * @param appContext the application [Context], used to access default shared preferences.
 * @param jsEngine the [JsEngine] this class is exposed to.
 */
internal class SharedDataController(appContext: Context, private val jsEngine: JsEngine, scope: CoroutineScope, private val assert: ThreadAssert) :
    PreferenceReset,
    SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {

    private val coroutineScope = scope + CoroutineName("PreferencesController")
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * getDefaultSharedPreferencesName exists from API 24; both branches open the same default
     * preferences file.
     */
    private val preferencesLazy = lazy {
        if (Build.VERSION.SDK_INT >= 24) {
            appContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE)
        } else {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    }

    val preferences
        get() = preferencesLazy.value

    /**
     * One JavaScript callback per key; a later monitorSharedValue call replaces the earlier one.
     */
    private val listeners = HashMap<String, String>()

    init {
        jsEngine.addJavascriptInterface(this, "HYPRSharedDataController")
        // Opening the preferences and registering happen on the IO dispatcher, so changes made
        // before this runs are not reported.
        launch(Dispatchers.IO) {
            preferences.registerOnSharedPreferenceChangeListener(this@SharedDataController)
        }
    }

    /**
     * Exposed to the WebComponent to retrieve the current value for [key].
     * Returns a JSON object including a “value” object containing the Shared Preference value for key.
     *
     * @param key The key to get the shared preference for.
     * @return the JSON encoded value for [key].
     */
    @RetainMethodSignature
    fun getSharedValue(key: String): String {
        val data = JSONObject()
        // A missing key or an unlisted stored type gives null, and JSONObject.put with null
        // removes the entry, so the result is "{}".
        val value = when (preferences.all[key]) {
            is Boolean -> preferences.getBoolean(key, false)
            is String -> preferences.getString(key, "")
            is Int -> preferences.getInt(key, 0)
            is Float -> preferences.getFloat(key, 0f)
            is Long -> preferences.getLong(key, 0L)
            else -> null
        }

        data.put("value", value)
        return data.toString()
    }

    /**
     * Exposed to the WebComponent, Allows the web component to intercept updates to the KV pair
     * specified by [key] and call the Javascript function [callback].
     *
     * @param callback The Javascript function to call with a value changed detected.
     * @param key The key to monitor changes for.
     */
    @RetainMethodSignature
    fun monitorSharedValue(callback: String, key: String) {
        listeners[key] = callback
    }

    /**
     * Calls the Javascript listener registered for [key] with the changed value.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // A null key never matches, since monitorSharedValue only stores non-null keys.
        if (listeners.containsKey(key) && prefs != null) {
            val value = prefs.all[key]
            val obj = JSONObject()
            obj.put("key", key)
            obj.put("value", value)

            launch {
                // The callback text is used verbatim as a JavaScript expression, e.g. callback
                // "cb", key "k", value 3 gives cb.onValueChanged({"key":"k","value":3});
                val script = "${listeners[key]}.onValueChanged($obj);"
                jsEngine.evaluate(script)
            }
        }
    }

    /**
     * After clear, no callbacks remain and changes are no longer observed; nothing registers
     * again.
     */
    override fun clear() {
        listeners.clear()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }
}
