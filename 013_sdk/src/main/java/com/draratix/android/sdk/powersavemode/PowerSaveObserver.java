package com.draratix.android.sdk.powersavemode;

import androidx.lifecycle.LifecycleObserver;

/**
 * Listener interface for changes in power save mode
 *
 */
public interface PowerSaveObserver extends LifecycleObserver {
}
