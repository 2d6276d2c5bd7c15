package com.draratix.android.sdk.placement;

import kotlin.jvm.functions.Function1;

/**
 * Wraps a kotlin function callback in a DraraTixLoadAdListener.
 */
public final class AdLoadListenerAdapter implements DraraTixLoadAdListener {

    /**
     * A one-argument Kotlin function that receives the load result as a boxed Boolean.
     */
    public final Function1 callback;

    public AdLoadListenerAdapter(Function1 callback) {
        this.callback = callback;
    }

    /**
     * Invokes the adapted callback.
     *
     * @param success Whether or not the ad was successfully loaded.
     *
     */
    @Override
    public final void onAdLoaded(boolean success) {
        // success is boxed on its way to the function; whatever the function returns is ignored.
        callback.invoke(success);
    }
}
