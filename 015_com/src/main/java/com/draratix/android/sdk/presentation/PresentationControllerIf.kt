package com.draratix.android.sdk.presentation

import android.webkit.JavascriptInterface

import com.draratix.android.sdk.placement.PlacementImpl

/**
 * Interface for PresentationController to communicate with the JavaScript-side logic for doing
 * view management and Activity launching.
 */
interface PresentationControllerIf {
    /**
     * Initialize the JavaScript presentation controller.
     */
    fun initialize()

    /**
     * Request the JavaScript side to begin ad presentation flow for a given placement
     *
     * @param placement the placement to show
     */
    fun showAd(placement: PlacementImpl)

    /**
     * JavaScript to Kotlin calling sequence interface.
     */
    interface PresentationJSListener {
        /**
         * Inform the Kotlin side that ad presentation started for the given placement.
         *
         * @param placementName the name of the placement
         */
        @JavascriptInterface
        fun adStarted(placementName: String)

        /**
         * Inform the Kotlin side that ad presentation finished for the given placement.
         *
         * @param placementName the name of the placement
         */
        @JavascriptInterface
        fun adFinished(placementName: String)

        /**
         * Inform the Kotlin side that ad presentation was canceled for the given placement.
         *
         * @param placementName the name of the placement
         */
        @JavascriptInterface
        fun adCanceled(placementName: String)

        /**
         * Inform the Kotlin side that ad presentation encountered an error for the given placement.
         *
         * @param placementName the name of the placement
         * @param errorMsg a message for what went wrong
         */
        @JavascriptInterface
        fun adDisplayError(placementName: String, errorMsg: String)

        /**
         * Request that the Kotlin side display a required information form.
         *
         * @param requiredInfoString JSON string containing the list of required info fields
         * @param uiComponentsString JSON string containing metadata about the offer viewer UI
         */
        @JavascriptInterface
        fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String)

        /**
         * Launch an offer viewer for a video offer.
         *
         * @param adJSONString JSON representation of an [Ad]
         * @param placementId the ID of the [Placement] attempting to launch this offer viewer
         * @param params JSON string containing parameters for the offer viewer
         */
        @JavascriptInterface
        fun showVastOffer(adJSONString: String, placementId: Long, params: String)

        /**
         * Launch an offer viewer for an MRAID offer.
         *
         * @param adJSONString JSON representation of an [Ad]
         * @param placementName the name of the [Placement] attempting to launch this offer viewer
         * @param placementId the ID of the [Placement] attempting to launch this offer viewer
         * @param params JSON string containing parameters for the offer viewer
         * @param uiComponentsString JSON string containing metadata about the offer viewer UI.
         */
        @JavascriptInterface
        fun showMraidOffer(adJSONString: String, uiComponentsString: String, placementName: String, placementId: Long, params: String)

        /**
         * Launch an offer viewer for a webtraffic offer.
         *
         * @param adJSONString JSON representation of an [Ad]
         * @param placementId the ID of the [Placement] attempting to launch this offer viewer
         * @param params JSON string containing parameters for the offer viewer
         * @param uiComponentsString JSON string containing metadata about the offer viewer UI.
         */
        @JavascriptInterface
        fun showWebtrafficOffer(adJSONString: String, uiComponentsString: String, placementId: Long, params: String)

        /**
         * Launch an offer viewer for a web offer.
         *
         * @param adJSONString JSON representation of an [Ad]
         * @param placementId the ID of the [Placement] attempting to launch this offer viewer
         * @param params JSON string containing parameters for the offer viewer
         * @param uiComponentsString JSON string containing metadata about the offer viewer UI.
         */
        @JavascriptInterface
        fun showWebOffer(adJSONString: String, uiComponentsString: String, placementId: Long, params: String)

        /**
         * Display "No Ad" screen.
         *
         * @param uiComponentsString JSON string containing metadata about the offer viewer UI.
         */
        @JavascriptInterface
        fun showNoAd(uiComponentsString: String)

        /**
         * Inform the Kotlin side that an ad was rewarded
         *
         * @param placementName The name of the [Placement] which showed this ad
         * @param rewardText The text of the reward
         * @param rewardQuantity The quantity of the reward
         */
        @JavascriptInterface
        fun adRewarded(placementName: String, rewardText: String, rewardQuantity: String)
    }
}
