/*
 * Declares the one start entry point that a presenter exposes.
 */
package com.draratix.android.sdk;

public interface BasePresenter {

    void start();

}
