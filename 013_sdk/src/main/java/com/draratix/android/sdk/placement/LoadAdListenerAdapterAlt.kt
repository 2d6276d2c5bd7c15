package com.draratix.android.sdk.placement

class LoadAdListenerAdapterAlt(

    /**
     * The real listener for the encompassing method
     */
    private val listener: DraraTixLoadAdListener
) : (Boolean) -> Unit {

    /**
     * Forwards the load result unchanged to the wrapped listener.
     */
    override fun invoke(p1: Boolean) {
        listener.onAdLoaded(p1)
    }
}
