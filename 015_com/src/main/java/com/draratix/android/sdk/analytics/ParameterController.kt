package com.draratix.android.sdk.analytics

import android.annotation.SuppressLint
import android.content.Context
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.model.PreloadedAdsSource
import com.draratix.android.sdk.model.merge
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DisplayUtils
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * This class is responsible for providing parameters to javascript when requested.
 *
 * @param context context for the application - used to get display sizes
 * @param jsEngine the jsEngine - used to evaluate javascript functions
 * @param baseParameters provides basic information about the app and sdk
 * @param vastParameters provides information collected for vast.js
 * @param preloadedMraidParameters provides information collected for mraid.js
 * @param preloadedVastCache allows us to look up vast ads that have already been loaded.
 * @param powerSaveModeListener determines whether device is in power save mode
 * @param connectionInfo provides the current network connection info
 * @param scope the [CoroutineScope] to use to launch coroutines
 */
@SuppressLint("AddJavascriptInterface")
internal class ParameterController(
    private val context: Context,
    private val jsEngine: JsEngine,
    private val baseParameters: BaseParameters,
    private val vastParameters: BaseParameters,
    private val preloadedMraidParameters: BaseParameters,
    private val preloadedVastCache: PreloadedAdsSource,
    private val powerSaveModeListener: PowerSaveModeObserver,
    private val connectionInfo: ConnectionInfo,
    scope: CoroutineScope,
) : ParameterSource, CoroutineScope {

    /**
     * The coroutine name labels the work launched here, and because coroutineContext is taken from
     * this scope, launch calls run in it.
     */
    private val scope: CoroutineScope = scope + CoroutineName("ParameterControllerImpl")

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // Registers this object so that its methods can be called from js
    init {
        // Registering in init exposes this instance to js as soon as it is constructed, under the
        // name that the scripts call.
        jsEngine.addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    /**
     * Generic method for providing requested tracking params
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getTrackingParams() = baseParameters.getParameters().toString()

    /**
     * Generic method for providing requested catalog frame params
     * @param placementName - [String] the catalog placement name
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getCatalogFrameParams(placementName: String) = baseParameters.getParameters().toString()

    /**
     * Gets params for a possible banner ad and returns them as a JSON [String]
     *
     * @param baseUrl - [String] not used but is passed in get methods
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getBannerParams(baseUrl: String): String = with(baseParameters.getParameters()) {
        // Power save state and connection type are added to the base parameters only for banner
        // requests.
        put("low_power_enabled", getIsLowPowerEnabled())
        put("connection_type", getConnectionType())
        toString()
    }

    /**
     * Get unity params and return them as a JSON [String]
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getUnityParams() = JSONObject().apply {
        // With no unity version set, the key is omitted and an empty object is returned.
        CoreHolder.core.mediationData.unityVersion?.let {
            put("unity_version", it)
        }
    }.toString()

    /**
     * Get mediation params and return them as a JSON [String]
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getMediationParams() = JSONObject().apply {
        CoreHolder.core.mediationData.run {
            // The mediator object is written only when at least one field is set, and any null
            // field is left out, so with no mediation data this returns "{}".
            if (mediatorName != null || mediatorSdkVersion != null || adapterVersion != null) {
                put("mediator", JSONObject().apply {
                    mediatorName?.let { put("name", it) }
                    mediatorSdkVersion?.let { put("sdk_version", it) }
                    adapterVersion?.let { put("adapter_version", it) }
                })
            }
        }
    }.toString()

    /**
     * Provides mraid support parameters for mraid.js
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getMraidSupportsString(): String {
        // This is a fixed capability map, so it does not reflect runtime checks on the device.
        return "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}"
    }

    /**
     * Provides screen size parameters for mraid.js
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getScreenSize(): String = getMaxFrameSize()

    /**
     * Provides screen size parameters for mraid.js
     *
     * @return [String]
     */
    @RetainMethodSignature
    suspend fun getMaxFrameSize() = context.resources.displayMetrics.let { displayMetrics ->
        val width = DisplayUtils.convertPixelsToDp(displayMetrics.widthPixels, context)
        // Both sizes are in dp rather than raw pixels; for example, 1080 px at a density of 3.0
        // gives 360.
        val height = DisplayUtils.convertPixelsToDp(displayMetrics.heightPixels, context)
        JSONObject().also {
                obj ->
            obj.put("width", width)
            // The screen size getter returns this same object, so screen size and max frame size
            // always match.
            obj.put("height", height)
        }.toString()
    }

    /**
     * Triggers JS to add error params to the error string and log error
     * @param errorAsString - [String] containing the error
     * @param callback - [String] callback to evaluate in javascript
     */
    @RetainMethodSignature
    fun getErrorParams(errorAsString: String, callback: String) {
        // Evaluation runs in a coroutine, so this method returns to js at once and the callback is
        // invoked later.
        launch {
            // JSONObject.quote turns the error text into a quoted, escaped JS string literal, so
            // quotes or newlines in it cannot break the evaluated call. The parameters object is
            // inserted as raw JSON text, which is already a valid JS object literal.
            val evalString = "$callback(${JSONObject.quote(errorAsString)}, ${baseParameters.getParameters()})"
            jsEngine.evaluate(evalString)
        }
    }

    /**
     * Entry point used by javascript when checking for inventory
     *
     * @param callback - [String] callback to evaluate in javascript
     * @param info the [String] containing inventory info
     */
    @RetainMethodSignature
    fun getInventoryCheckParams(callback: String, info: String) {
        launch {
            val params = baseParameters.getParameters()
            // Merging happens in place into params, so the base values come first and vast then
            // mraid keys are layered onto the same object before it is sent to the callback.
            merge(params, getVastParams(null))
            merge(params, getMraidParams())
            // info is inserted as raw text, so the caller must pass something that is already a
            // valid JS expression, such as a JSON string.
            val result = "$callback($params, $info)"
            println(result)
            jsEngine.evaluate(result)
        }
    }

    /**
     * Entry point used when javascript is requesting caching
     *
     * @param context - [String] containing the caching context
     * @param cacheKey - [String] key of a preloaded vast ad, if any
     * @param callback - [String] callback to evaluate in javascript
     */
    @RetainMethodSignature
    fun getCacheParams(context: String, cacheKey:String?, callback: String) {
        launch {
            // This starts from an empty object rather than the base parameters, so the cache
            // callback receives only the vast and mraid values.
            val baseParams = JSONObject()
            val vastParams = getVastParams(cacheKey)
            val mraidParams = getMraidParams()
            merge(baseParams, vastParams)
            merge(baseParams, mraidParams)
            println(vastParams.toString())
            println(mraidParams.toString())
            // The caching context is quoted just like the error text, while baseParams goes in as
            // a bare object literal; callback is inserted unquoted, so it must already be a
            // callable JS expression.
            val evalString = "$callback(${JSONObject.quote(context)}, $baseParams)"
            jsEngine.evaluate(evalString)
        }
    }

    /**
     * Provides the current network connection type
     *
     * @return [String]
     */
    @RetainMethodSignature
    fun getConnectionType() = connectionInfo.getConnectionType()

    /**
     * Provides whether the device is in power save mode
     *
     * @return [Boolean]
     */
    @RetainMethodSignature
    fun getIsLowPowerEnabled() = powerSaveModeListener.isPowerSaveMode()

    /**
     * Provides the vast params, taken from the preloaded vast cache when a key is given
     *
     * @param creativeID - [String] key of a preloaded vast ad, if any
     * @return [JSONObject]
     */
    @RetainMethodSignature
    suspend fun getVastParams(creativeID: String?): JSONObject {
        return when {
            // A null or empty key falls back to the collected vast parameters; any other key is
            // looked up in the preloaded vast cache.
            creativeID.isNullOrEmpty() -> vastParameters.getParameters()
            else -> preloadedVastCache.getPreloadedAds(creativeID)
        }
    }

    /**
     * Provides the params collected for mraid.js
     *
     * @return [JSONObject]
     */
    @RetainMethodSignature
    suspend fun getMraidParams(): JSONObject {
        // These are the mraid values collected ahead of time, not values computed per request.
        return preloadedMraidParameters.getParameters()
    }
}
