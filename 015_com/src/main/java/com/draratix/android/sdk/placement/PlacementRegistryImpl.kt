package com.draratix.android.sdk.placement

import android.annotation.SuppressLint
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.model.CompositeParams
import com.draratix.android.sdk.model.RequestContextParams
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * For internal use only.
 *
 * An implementation of the [PlacementManager] supporting all methods outlined in the documentation.
 */
@SuppressLint("AddJavascriptInterface")
internal class PlacementRegistryImpl(
    private val jsEngine: JsEngine,
    private val queryParams: BaseParameters
) : PlacementManager, CoroutineScope {

    /**
     * Launched work runs on the main dispatcher, so callbacks from the JS side reach listeners on
     * the main thread.
     */
    private val scope = MainScope()

    /**
     * The [CoroutineContext] in which the operations launched by this registry run.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The set of [Placement]s that have been registered with this manager.
     */
    override val placements = mutableSetOf<PlacementImpl>()

    init {
        // Exposes the @RetainMethodSignature callbacks below to JS under this name; keep their
        // signatures in sync with the script.
        jsEngine.addJavascriptInterface(this, "HYPRPlacementListener")
    }

    /**
     * Loads a set of placements from the provided json placement definitions.
     *
     * @param placementsJsonString placement definitions in a Json array string
     *
     * @throws JSONException if the placement definition json is invalid
     */
    override suspend fun loadPlacement(
        placementsJsonString: String,
        placementDelegator: PlacementImpl.PlacementDelegate
    ) {
        // Any parse failure or unknown type throws before the set is touched, leaving existing
        // placements unchanged.
        val jsonArray = JSONArray(placementsJsonString)
        (0 until jsonArray.length()).map {
            val placementJson = JSONObject(jsonArray.get(it).toString())
            // A missing id becomes 0 and a missing name an empty string rather than failing.
            val id = placementJson.optLong("id")
            val type = placementJson.optString("type")
            val name = placementJson.optString("name")
            return@map PlacementImpl(
                placementDelegator,
                id,
                PlacementType.typeFromValue(type),
                name
            )
        }.toSet().forEach { placement ->
            placements.firstOrNull {
                // Placements are matched by name only, so an existing object keeps its identity
                // and listener; callers holding it see the new type and delegate.
                it.name == placement.name
            }?.let {
                it.type = placement.type
                it.delegate = placementDelegator
            } ?: run {
                // Names not seen before are added; placements absent from the new json are never
                // removed.
                placements.add(placement)
            }
        }
    }

    /**
     * Implementation of [PlacementManager.getPlacement]
     */
    override fun getPlacement(placementName: String): Placement {
        // Lookup is by name; the set's own equality is not used for this.
        return placements.firstOrNull {
            it.name == placementName
        } ?: run {
            // An unknown name still yields a placement, typed INVALID with a no-op delegate, so
            // calls on it report failure through the listener instead of throwing.
            PlacementImpl(
                NoOpPlacementDelegate(),
                0L,
                PlacementType.INVALID,
                placementName
            ).also {
                // The stub is stored, so a later loadPlacement with the same name upgrades it in
                // place and keeps its listener.
                placements.add(it)
            }
        }
    }

    /**
     * Implementation of [PlacementManager.removePlacement]
     *
     * Asks the JS placement controller to load an ad for the placement.
     */
    override fun removePlacement(placementName: String) {
        // Despite the name, this asks the JS controller to load an ad with an "inventoryCheck"
        // request context.
        launch {
            val params = CompositeParams(
                queryParams,
                RequestContextParams("inventoryCheck")
            ).toJson().toString()
            // quote escapes the name into a JSON string literal so it cannot break out of the
            // script call.
            jsEngine.evaluate("HYPRPlacementController.loadAd(${JSONObject.quote(placementName)}, $params)")
        }
    }

    /**
     * Implementation of [PlacementManager.onLoadAdSuccess].
     */
    @RetainMethodSignature
    override fun onLoadAdSuccess(placementName: String, adAvailable: Boolean) {
        launch {
            // The cast holds because placements only ever contains PlacementImpl.
            val placement = getPlacement(placementName) as PlacementImpl
            val listener = placement.listener
            if (adAvailable) {
                listener?.onAdAvailable(placement)
            } else {
                listener?.onAdNotAvailable(placement)
            }
        }
    }

    /**
     * Implementation of [PlacementManager.onLoadAdFailure].
     */
    @RetainMethodSignature
    override fun onLoadAdFailure(placementName: String, error: String) {
        launch {
            DraraTixLog.d("onLoadAdFailure - $error")
            val placement = getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdNotAvailable(placement)
        }
    }

    /**
     * Implementation of [PlacementManager.onAdCleared].
     */
    @RetainMethodSignature
    override fun onAdCleared(placementName: String) {
        launch {
            DraraTixLog.d("onAdCleared - $placementName")
            // Only ensures the placement exists; no listener is told.
            getPlacement(placementName)
        }
    }

    /**
     * Implementation of [PlacementManager.onAdExpired].
     */
    @RetainMethodSignature
    override fun onAdExpired(placementName: String) {
        launch {
            DraraTixLog.d("onAdExpired - $placementName")
            val placement = getPlacement(placementName) as PlacementImpl
            placement.listener?.onAdExpired(placement)
        }
    }

    /**
     * Checks if the ad information corresponding to this placement is ready now.
     *
     * @param placementName placement identifier.
     * @return true if available, false otherwise.
     */
    override fun isAvailable(placementName: String): Boolean {
        // The cast throws if the script result is not a Boolean.
        return jsEngine.evaluateScriptForResponse("HYPRPlacementController.isAdAvailable(${JSONObject.quote(placementName)})") as Boolean
    }
}
