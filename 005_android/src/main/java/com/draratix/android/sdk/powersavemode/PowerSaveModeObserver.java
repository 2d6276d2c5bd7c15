package com.draratix.android.sdk.powersavemode;

import androidx.lifecycle.LifecycleObserver;

/**
 * Lifecycle observer used for power save mode handling
 */
public interface PowerSaveModeObserver extends LifecycleObserver {
}
