package com.draratix.android.sdk.placement

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Controller for PlacementImpl instances. Also handles JS listeners related to PlacementImpl objects.
 */
internal class PlacementController(
    private val jsBridge: JsScriptEngine
): PlacementEventListener, CoroutineScope by MainScope() {
    private val placements = mutableSetOf<PlacementImpl>()

    init {
        // Registered under this name so script calls reach onAdCleared, onAdExpired and
        // adImpression.
        jsBridge.exposeToScript(
            "HYPRPlacementListener",
            this
        )
    }

    /**
     * Handles a placement update.
     *
     * @param placementsJsArray a string representing a JSON array of placements
     * @param controller the [DraraTixController] object
     */
    fun updatePlacements(placementsJsArray: String, controller: DraraTixController) {
        val jsonArray = JSONArray(placementsJsArray)
        val placementJsons = mutableListOf<PlacementImpl>()
        var index = 0
        // An unknown type string, matched case-insensitively, throws and aborts the whole update,
        // leaving the stored placements untouched.
        while (index < jsonArray.length()) {
            val placementJson = JSONObject(jsonArray.get(index).toString())
            // The id is read but not used.
            placementJson.optLong("id")
            val type = placementJson.optString("type")
            val name = placementJson.optString("name")
            placementJsons.add(
                PlacementImpl(
                    controller,
                    PlacementType.values().find { it.name.equals(type, true) }
                        ?: throw IllegalArgumentException("Invalid PlacementImpl Type."),
                    name
                )
            )
            index++
        }

        // Placements are matched by name, so an existing object keeps its identity and listeners
        // while its type and controller are replaced; a name not in the update is kept as it was.
        for (placement in placementJsons.toSet()) {
            val existingPlacement = placements.find { it.name == placement.name }
            if (existingPlacement != null) {
                existingPlacement.type = placement.type
                existingPlacement.controller = controller
            } else {
                placements.add(placement)
            }
        }
    }

    /**
     * Gets a placement from the placements list. If this placement does not yet exist,
     * generate an INVALID placement.
     * [showAd] will fail on INVALID placements.
     *
     * @param placementName the name of the placement we're trying to find
     * @return a [PlacementImpl] from the list, or a default invalid placement
     */
    fun getPlacement(placementName: String): PlacementImpl {
        val placement = placements.find { it.name == placementName }
        return if (placement != null) {
            placement
        } else {
            // Stored so later calls with this name return the same object; an update naming it
            // later upgrades it in place.
            val invalidPlacement = PlacementImpl(
                controller = NoOpPlacementAdController(),
                type = PlacementType.INVALID,
                name = placementName
            )
            placements.add(invalidPlacement)
            invalidPlacement
        }
    }

    /**
     * Any result other than a Boolean true, including null, counts as a failed load.
     */
    suspend fun loadAdFromJs(placementName: String): Boolean =
        (jsBridge.jsEngine.invokeAsync(
            "loadAd",
            "HYPRPlacementController",
            "['$placementName']"
        ) as? Boolean) == true

    /**
     * Lets us know that an ad for the given placement has been cleared.
     */
    @RetainMethodSignature
    override fun onAdCleared(placementId: String) {
        // Callbacks from script are moved onto the main scope so the placement set is touched from
        // one thread.
        launch {
            DraraTixLog.d("PlacementController", "onAdCleared - $placementId")

            // Registers an INVALID placement if this name is unknown.
            getPlacement(placementId)
        }
    }

    /**
     * Lets us know that an ad for the given placement has expired.
     */
    @RetainMethodSignature
    override fun onAdExpired(placementId: String) {
        launch {
            DraraTixLog.d("PlacementController", "onAdExpired - $placementId")

            val placement = getPlacement(placementId)

            // A name unknown until now becomes an INVALID placement, which has no listener, so
            // nothing is notified.
            placement.expiryListener?.onAdExpired(placement)
        }
    }

    /**
     * Lets us know that an ad for the given placement has been displayed.
     */
    @RetainMethodSignature
    override fun adImpression(placementId: String) {
        launch {
            DraraTixLog.d("PlacementController", "onAdImpression - $placementId")

            val placement = getPlacement(placementId)

            placement.showListener?.onAdImpression(placement)
        }
    }
}
