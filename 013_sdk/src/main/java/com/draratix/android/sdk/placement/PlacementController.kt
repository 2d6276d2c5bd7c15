/*
 * Keeps the app's placements by name and receives ad-state events from the JavaScript engine,
 * which reaches this object through the global registered at construction. Event handlers run on
 * the main scope, look the placement up by name and notify that placement's listeners. Unknown
 * names get an INVALID placement with a no-op delegate. loadAd asks the JavaScript placement
 * controller and reports anything but a Boolean answer as failure.
 */
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

internal class PlacementController(
    val jsEngine: JavaScriptEngine
): AdStateListener, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    private val scope = MainScope()

    val placements = LinkedHashSet<PlacementImpl>()

    init {
        jsEngine.setGlobalObject("HYPRPlacementListener", this)
    }

    fun loadPlacements(placementsJsonString: String, placementDelegator: DraraTixController) {
        val placementArray = JSONArray(placementsJsonString)
        val newPlacements = ArrayList<PlacementImpl>(placementArray.length())
        for (i in 0 until placementArray.length()) {
            val jsonObject = JSONObject(placementArray.get(i).toString())
            val placementName = jsonObject.optString("name")
            val placementTypeString = jsonObject.optString("type")
            // Matching ignores case, so "rewarded" gives REWARDED; an unmatched type throws while
            // building the list, before any saved placement is changed.
            val placementType = PlacementType.values().firstOrNull { it.name.equals(placementTypeString, ignoreCase = true) }
                ?: throw IllegalArgumentException("Invalid PlacementImpl Type.")
            newPlacements.add(PlacementImpl(placementDelegator, placementType, placementName))
        }
        // Saved placements are updated in place rather than replaced, so references held elsewhere
        // stay valid; placements missing from the new JSON are kept.
        for (placement in newPlacements.toSet()) {
            val savedPlacement = placements.firstOrNull { it.name == placement.name }
            if (savedPlacement != null) {
                savedPlacement.apply {
                    type = placement.type
                    placementDelegate = placementDelegator
                }
            } else {
                placements.add(placement)
            }
        }
    }

    fun getPlacement(placementName: String): PlacementImpl =
        placements.firstOrNull { placementName == it.name } ?: PlacementImpl(NoOpPlacementDelegate(), PlacementType.INVALID, placementName).also { placements.add(it) }

    suspend fun loadAd(placementName: String): Boolean {
        // A null or non-Boolean result becomes false.
        val success = jsEngine.bridge.evaluateForResponseAsync("loadAd", "HYPRPlacementController", "['$placementName']") as? Boolean ?: false
        return success
    }

    @RetainMethodSignature
    override fun onAdCleared(placementName: String) {
        // Launching on the main scope returns to the engine at once; this handler only makes sure
        // the placement exists.
        launch {
            DraraTixLog.d("PlacementController", "onAdCleared - $placementName")
            getPlacement(placementName)
        }
    }

    @RetainMethodSignature
    override fun onAdExpired(placementName: String) {
        launch {
            DraraTixLog.d("PlacementController", "onAdExpired - $placementName")
            val placement = getPlacement(placementName)
            placement.placementExpiryListener?.onAdExpired(placement)
        }
    }

    @RetainMethodSignature
    override fun adImpression(placementName: String) {
        launch {
            DraraTixLog.d("PlacementController", "onAdImpression - $placementName")
            val placement = getPlacement(placementName)
            placement.showListener?.onAdImpression(placement)
        }
    }
}
