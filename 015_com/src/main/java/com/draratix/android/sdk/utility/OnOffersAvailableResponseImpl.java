package com.draratix.android.sdk.utility;

/**
 * Forwards the callbacks to an OnOffersAvailableResponseListener.
 */
public class OnOffersAvailableResponseImpl extends OnOffersAvailableBaseImpl {
    /**
     * Constructor.
     *
     * @param listener - the listener to call.
     */
    public OnOffersAvailableResponseImpl(OnOffersAvailableResponseListener listener) {
        // Has to be built on the main thread.
        Utils.assertRunningOnMainThread();
        this.listener = listener;
    }

    @Override
    public void onError(int statusCode, Exception exception) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onError");
        ((OnOffersAvailableResponseListener) listener).onError(statusCode, exception);
    }
}
