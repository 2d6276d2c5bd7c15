/*
 * A deferred call with no data of its own: when run, it takes the controller from its parent and
 * passes it to DraraTixVastViewController.access$2300.
 */
package com.draratix.android.sdk.activity;

final class DraraTixVastViewControllerClosure3x5 implements Runnable {
    final DraraTixVastViewController$3 parent;

    DraraTixVastViewControllerClosure3x5( DraraTixVastViewController$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        DraraTixVastViewController.access$2300(parent.controller);
    }
}
