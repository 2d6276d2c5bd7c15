package com.draratix.android.sdk.placement

class BiddingLoadCoroutine(

    /**
     * The placement object in question
     */
    private val placement: PlacementImpl,

    /**
     * Passed to the bid call after the placement's name
     */
    private val placementName: String,

    /**
     * The transitive load ad method's listener
     */
    private val callback: LoadAdListenerAdapter
) {

    /**
     * Fetches a bid for the placement's own name plus the given name, then passes the Boolean
     * result to the callback.
     */
    suspend fun invoke() {
        val bidResult = placement.placementDelegate.fetchBid(placement.name, placementName)
        callback(bidResult)
    }
}
