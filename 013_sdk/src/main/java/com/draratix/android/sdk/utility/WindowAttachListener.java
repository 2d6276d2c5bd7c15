/*
 * Clears the wrapper's delegate when the dialog window detaches. After that, the wrapper's onClick
 * skips the null delegate, and the wrapper no longer refers to it.
 */
package com.draratix.android.sdk.utility;

import android.view.ViewTreeObserver;

public final class WindowAttachListener implements ViewTreeObserver.OnWindowAttachListener {

    public WindowAttachListener(DialogClickListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public final void onWindowAttached() {
        // no-op
    }

    @Override
    public final void onWindowDetached() {
        wrapper.delegate = null;
    }

    public final DialogClickListenerWrapper wrapper;
}
