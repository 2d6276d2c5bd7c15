/*
 * Runs one delayed timeout on the main thread and reports its expiry to a weakly held listener.
 * startTimeout restarts the countdown; cancelTimeout drops any pending message and marks the
 * handler stopped, after which startTimeout does nothing.
 */
package com.draratix.android.sdk.activity;

import android.os.Handler;
import android.os.Message;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;

/**
 * <code>Handler</code> implementation that reports a timeout to its listener.
 */
final class OfferViewerHandler extends Handler {

    private static final int MSG_TIMEOUT = 1;

    private boolean stopped;
    WeakReference<OfferViewerHandlerListener> listenerRef;

    @Override
    public final void handleMessage(Message message) {
        Utils.assertRunningOnMainThread();
        switch (message.what) {
            case MSG_TIMEOUT:
                DraraTixLog.d("Timeout");
                // listenerRef must be set before a timeout fires; if the listener has been
                // collected, the timeout is dropped without effect.
                OfferViewerHandlerListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onHandleMessageTimeOut();
                }
                break;
            default:
                break;
        }
    }

    final void startTimeout(int timeout) {
        Utils.assertRunningOnMainThread();
        if (!stopped) {
            // Removing first keeps only one timeout pending, so a repeat call restarts the full
            // delay instead of queuing a second one.
            removeMessages(MSG_TIMEOUT);
            sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        }
    }


    final void cancelTimeout() {
        stopped = true;
        Utils.assertRunningOnMainThread();
        removeMessages(MSG_TIMEOUT);
    }

    public interface OfferViewerHandlerListener {

        void onHandleMessageTimeOut();
    }

}
