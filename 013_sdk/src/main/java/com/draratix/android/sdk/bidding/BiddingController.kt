package com.draratix.android.sdk.bidding

/**
 * Bidding: the session token a bid request carries, and the load of a bid payload.
 */
interface BiddingController {
    fun getSessionToken(): String

    suspend fun loadBid(placementName: String, bidResponse: String): Boolean
}
