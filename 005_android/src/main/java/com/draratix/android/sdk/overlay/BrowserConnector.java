/*
 * Declares what a browser overlay reports back (close, ready, permission results, navigation, back
 * and share), on top of the activity and controller callbacks.
 */
package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.core.ActivityEvents;
import com.draratix.android.sdk.core.ControllerCallbacks;

import java.util.ArrayList;

public interface BrowserConnector extends ActivityEvents, ControllerCallbacks {
    void notifyClose();

    void notifyBrowserReady();

    void permissionResponse(ArrayList permissions, int id);

    void notifyNavigateBack();

    void notifyNavigateForward();

    void notifyBackPressed();

    void notifyShare();
}
