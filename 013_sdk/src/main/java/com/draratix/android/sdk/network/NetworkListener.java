package com.draratix.android.sdk.network;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;

/**
 * The network listener
 *
 */
public interface NetworkListener {

    /**
     * On request complete.
     *
     * @param networkRequest     the network request
     */
    void onRequestComplete(NetworkRequest networkRequest);

    /**
     * Lets the network listener know that a new ViewController is ready
     *
     * @param viewController the new view controller
     */
    void onViewControllerReady(DraraTixBaseViewController viewController);
}
