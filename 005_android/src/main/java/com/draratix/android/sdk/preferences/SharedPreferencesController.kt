package com.draratix.android.sdk.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import androidx.preference.PreferenceManager
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsScriptEngine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Provides an API to access shared preferences from the JS SDK.
 * @param jsBridge used to expose this controller to JS and to evaluate change callbacks
 * @param parentScope scope in which registerOnSharedPreferenceChangeListener is run
 */
class SharedPreferencesController(
    context: Context,
    private val jsBridge: JsScriptEngine,
    parentScope: CoroutineScope
) : OnSharedPreferenceChangeListener, CoroutineScope {
    /**
     * Naming the child context lets these coroutines be told apart from others in the parent
     * scope.
     */
    private val scope = parentScope + CoroutineName("PreferencesController")

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Get preferences using [PreferenceManager]
     */
    internal val preferences: SharedPreferences by lazy {
        // Lazy so the default preferences are opened on first use, which may be the IO
        // registration coroutine.
        getDefaultPreferences(context)
    }

    /**
     * One callback per key; monitoring the same key again replaces the earlier callback.
     */
    private val monitoredKeys = HashMap<String, String>()

    companion object {
        fun getDefaultPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }
    }

    init {
        // JS calls getSharedValue and monitorSharedValue through this name.
        jsBridge.exposeToScript("HYPRSharedDataController", this)
        // Registration touches the preferences, whose first load reads from disk, so it runs off
        // the main thread.
        launch(Dispatchers.IO) {
            PreferenceListenerRegistration(this@SharedPreferencesController).register()
        }
    }

    /**
     * Get a shared preference value and wrap it in an object for return to JS
     * @param key The preference key
     * @return The preference string wrapped as follows: {"value": PREF_VALUE}
     */
    @RetainMethodSignature
    fun getSharedValue(key: String): String {
        val prefValue = JSONObject()
        // A missing key or an unsupported type such as a string set gives null, which
        // JSONObject.put treats as removing "value", so JS gets {}.
        val dataValue: Any? = when (preferences.all[key]) {
            is Boolean -> preferences.getBoolean(key, false)
            is String -> preferences.getString(key, "")
            is Int -> preferences.getInt(key, 0)
            is Float -> preferences.getFloat(key, 0F)
            is Long -> preferences.getLong(key, 0)
            else -> null
        }
        prefValue.put("value", dataValue)
        return prefValue.toString()
    }

    /**
     * Save string callback to a hashmap to later call when a value is changed.
     * @param callback is the name of a JS object with a method onValueChanged. See javascript evaluation below.
     */
    @RetainMethodSignature
    fun monitorSharedValue(callback: String, key: String) {
        // The pair is built as key to callback, so the map is keyed by preference key, the reverse
        // of the argument order.
        val monitor = key to callback
        monitoredKeys.set(monitor.first, monitor.second)
    }

    /**
     * Evaluate the JS callback after a preference change
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key never matches a monitored key, so removals without a key are ignored.
        if (monitoredKeys.containsKey(key).not() || sharedPreferences == null) {
            return
        }

        // A key removed from the preferences gives null, so the "value" field is left out of the
        // payload.
        val dataValue = sharedPreferences.getAll()[key]
        val prefValue = JSONObject()
        prefValue.put("key", key)
        prefValue.put("value", dataValue)
        val encodedData = prefValue.toString()

        // The stored callback name is put into the script as it is, so it must name a JS object
        // with an onValueChanged method; for example, callback "cb" gives
        // cb.onValueChanged({"key":"k","value":1});
        jsBridge.evaluateScript(
            "${monitoredKeys[key]}.onValueChanged(" +
                "$encodedData" +
            ");"
        )
    }
}
