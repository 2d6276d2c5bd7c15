/*
 * Calls execute on the controller from controllerRef, and does nothing when get() returns null.
 */
package com.draratix.android.sdk.fullscreen

private suspend fun FullscreenPresenter.InvokeControllerLambda() {
    controllerRef.get()?.execute()
}
