package com.draratix.android.sdk.core

import androidx.lifecycle.ProcessLifecycleOwner

// Removing first keeps the controller from being registered twice.
internal fun DraraTixController.observeProcessLifecycle() {
    // Removing an observer that was never added is harmless, so this is safe on the first call.
    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
}
