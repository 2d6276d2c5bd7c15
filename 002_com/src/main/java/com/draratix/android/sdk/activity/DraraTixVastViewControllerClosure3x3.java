/*
 * Holds a parent object and a string, and when run passes the parent's controller and that string
 * to DraraTixVastViewController.access$2200.
 */
package com.draratix.android.sdk.activity;

final class DraraTixVastViewControllerClosure3x3 implements Runnable {
    final String value;
    final DraraTixVastViewController$3 parent;

    DraraTixVastViewControllerClosure3x3( DraraTixVastViewController$3 parent, String value) {
        this.parent = parent;
        this.value = value;
    }

    @Override
    public final void run() {
        DraraTixVastViewController.access$2200(parent.controller, value);
    }
}
