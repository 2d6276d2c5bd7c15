/*
 * Runs a single cancellable timeout on this handler's message queue and tells a weakly held
 * listener when it fires. startPageReadyTimer first removes any pending timeout, so at most one is
 * queued, and finishPageReadyTimeout cancels it. Each entry point asserts that it runs on the main
 * thread.
 */
package com.draratix.android.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;

/**
 * Offer Viewer Handler
 */
public class OfferViewerHandler extends Handler {

    private static final int MSG_WHAT_TIMEOUT_SDK_INITIATED = 0x01;

    /**
     * Held weakly so a pending message does not keep the listener alive; it stays null until
     * setOfferViewerHandlerListener is called.
     */
    private WeakReference<OfferViewerHandlerListener> listenerRef;

    public OfferViewerHandler() {
        super();
    }

    /**
     * Interface because we store a WeakReference to this.
     */
    public interface OfferViewerHandlerListener {
        void onHandleMessageTimeOut();
    }

    @Override
    public void handleMessage(Message msg) {
        Utils.assertRunningOnMainThread();
        switch (msg.what) {
            case MSG_WHAT_TIMEOUT_SDK_INITIATED:
                DraraTixLog.d("Timeout");
                // The listener must have been set before the timeout fires, because listenerRef
                // starts null; a listener that has been collected is skipped.
                OfferViewerHandlerListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onHandleMessageTimeOut();
                }
                break;
            default:
                break;
        }
    }

    public void startPageReadyTimer(int timeoutSeconds) {
        Utils.assertRunningOnMainThread();
        // Clearing first means a restart replaces the pending timeout instead of queuing a second
        // one.
        finishPageReadyTimeout();
        sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT_SDK_INITIATED, timeoutSeconds);
    }

    public void finishPageReadyTimeout() {
        Utils.assertRunningOnMainThread();
        removeMessages(MSG_WHAT_TIMEOUT_SDK_INITIATED);
    }

    /**
     * Sets the listener.
     *
     * @param listener an implementation of OfferViewerHandlerListener to be notified of events.
     */
    public void setOfferViewerHandlerListener(OfferViewerHandlerListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

}
