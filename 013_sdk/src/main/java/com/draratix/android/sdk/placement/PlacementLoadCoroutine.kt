package com.draratix.android.sdk.placement

class PlacementLoadCoroutine(

    /**
     * The placement object in question
     */
    private val placement: PlacementImpl,

    /**
     * The load ad method's listener
     */
    private val listener: LoadAdListenerAdapter
) {

    /**
     * Reports the delegate's load result to the listener once the load finishes.
     */
    suspend fun invoke() {
        val loaded = placement.placementDelegate.loadAd(placement.name)
        listener(loaded)
    }
}
