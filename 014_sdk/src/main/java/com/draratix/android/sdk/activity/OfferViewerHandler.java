/*
 * A main-thread Handler that runs one restartable page-ready timeout as message code 1. Starting
 * the timer first removes any pending one, and finishing removes it. When the timeout fires, the
 * listener is notified through a weak reference, so the handler does not keep it alive.
 */
package com.draratix.android.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;

public class OfferViewerHandler extends Handler {

    /**
     * setOfferViewerHandlerListener must be called before a timeout fires, because handleMessage
     * reads this reference directly.
     */
    private WeakReference<OfferViewerHandlerListener> listenerRef;

    public void handleMessage(Message msg) {
        Utils.assertRunningOnMainThread();

        if (msg.what == 1) { //timeout
            DraraTixLog.d("Timeout");

            OfferViewerHandlerListener listener = listenerRef.get();
            if (listener != null) {
                listener.onHandleMessageTimeOut();
            }
        }
    }

    public void startPageReadyTimer(int timeout) {
        DraraTixLog.d("startPageReadyTimer: " + timeout);

        Utils.assertRunningOnMainThread();

        // This makes a restart replace the old timer instead of adding a second one. For example,
        // start(5000) at t=0 and then start(3000) at t=1000 gives a single timeout at t=4000.
        finishPageReadyTimeout();

        // The delay is in milliseconds.
        sendEmptyMessageDelayed(1, timeout);
    }

    public void finishPageReadyTimeout() {
        Utils.assertRunningOnMainThread();

        removeMessages(1);
    }

    public void setOfferViewerHandlerListener(OfferViewerHandlerListener offerViewerHandlerListener) {
        listenerRef = new WeakReference<>(offerViewerHandlerListener);
    }

    public interface OfferViewerHandlerListener {
        void onHandleMessageTimeOut();
    }
}
