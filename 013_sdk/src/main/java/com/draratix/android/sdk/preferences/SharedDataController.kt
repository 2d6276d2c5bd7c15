package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences

import android.preference.PreferenceManager

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import org.json.JSONObject

/**
 * Controller for the creation and management of the SharedDataController JS API that is used in the webview.
 *
 * @property preferences Interface for accessing and modifying the default preference data returned by
 * PreferenceManager.getDefaultSharedPreferences(Context). By default, it will lazily initialize if needed.
 */
class SharedDataController(
    appContext: Context,
    private val jsEngine: JavaScriptEngine,
    scope: CoroutineScope
) : SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope by (scope + CoroutineName("PreferencesController")) {

    private val preferences: Lazy<SharedPreferences> = lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }
    /**
     * Maps a preference key to the JS expression of its listener; one listener per key, so a
     * second monitorSharedValue for the same key replaces the first.
     */
    private val listeners = HashMap<String, String>()

    init {
        jsEngine.setGlobalObject("HYPRSharedDataController", this)

        // as this will possibly block, we need to put it in a launch
        launch(Dispatchers.IO) {
            // Registration happens off the calling thread; changes made before this coroutine runs
            // raise no callback.
            preferences.value.registerOnSharedPreferenceChangeListener(this@SharedDataController)
        }
    }

    /**
     * Retrieves data from the SharedPreferences and returns a JSON object containing the value in an associated "value" field.
     * @param key A String containing the identifier to get the data for.
     * @return A string in JSONObject format it's value is the data associated with the key.
     */
    @RetainMethodSignature
    fun getSharedValue(key: String): String {
        val resultJson = JSONObject()
        // A missing key gives null here, and the method then returns "{}" with no "value" field
        // rather than a null value.
        val value = preferences.value.all[key]
        value?.let {
            // The stored type picks the typed getter; a type outside these five, such as a string
            // set, puts a null under "value".
            val data = when (it) {
                is Boolean -> preferences.value.getBoolean(key, false)
                is String -> preferences.value.getString(key, "")
                is Int -> preferences.value.getInt(key, 0)
                is Float -> preferences.value.getFloat(key, 0f)
                is Long -> preferences.value.getLong(key, 0L)
                else -> null
            }

            resultJson.put("value", data)
        }
        return resultJson.toString()
    }

    /**
     * Adds a listener to the HashMap to be monitored.
     *
     * @param listener The identifier for the listener to be monitored.
     * @param key The identifier for the data that is being monitored in for changes.  This allows later lookup.
     */
    @RetainMethodSignature
    fun monitorSharedValue(listener: String, key: String) {
        listeners[key] = listener
    }

    /**
     * Method called when the SharedPreferences data changes.
     * @param prefs A SharedPreferences object that handles data storage and retrieval.
     * @param key The identifier for the data that has been changed.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Only keys passed to monitorSharedValue reach JS; a null key, which a cleared file can
        // report, is ignored.
        if (key != null && listeners.containsKey(key)) {
            prefs?.let {
                val storedValue = it.all[key]
                val resultJson =
                    JSONObject().apply {
                        put("key", key)
                        // If the key was removed, storedValue is null and JSONObject.put drops the
                        // "value" field, so JS receives only "key".
                        put("value", storedValue)
                    }.toString()

                // The stored listener text is placed before .onValueChanged as is, so it has to be
                // a JS expression that resolves to an object.
                jsEngine.evaluate("${listeners[key]}.onValueChanged($resultJson);")
            }
        }
    }
}
