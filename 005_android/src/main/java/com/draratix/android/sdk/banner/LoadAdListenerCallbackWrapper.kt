package com.draratix.android.sdk.banner

import com.draratix.android.sdk.placement.DraraTixLoadAdListener

/**
 * A [Function1] wrapper for triggering the [DraraTixLoadAdListener.onAdLoaded] callback
 *
 * @param listener the [DraraTixLoadAdListener] to trigger
 */
class LoadAdListenerCallbackWrapper(private val listener: DraraTixLoadAdListener) : Function1<Boolean, Unit> by listener::onAdLoaded
