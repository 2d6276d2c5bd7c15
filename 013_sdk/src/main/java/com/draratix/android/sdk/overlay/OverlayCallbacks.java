package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.core.ActivityEvents;
import com.draratix.android.sdk.core.CoreEventListener;

import java.util.ArrayList;

/**
 * This is the interface that is used to call back from the Overlay SDK
 */
public interface OverlayCallbacks extends ActivityEvents, CoreEventListener {

    /**
     * Lifecycle forwarding: each method is called from the matching activity callback.
     */
    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onDestroy();

    void onBackPressed();

    /**
     * Passes the permission results to the listener.
     * */
    void handlePermissionResults(ArrayList permResults, int requestCode);
}
