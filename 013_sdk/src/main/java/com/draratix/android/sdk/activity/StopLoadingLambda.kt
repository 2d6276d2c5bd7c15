/*
 * Stops any page load in the controller's web view, then destroys the web view.
 */
package com.draratix.android.sdk.activity

internal class StopLoadingLambda(private val controller: DraraTixWebTrafficViewController) {
    suspend operator fun invoke() {
        with(controller) {
            webView.webView.stopLoading()
            webView.destroy()
        }
    }
}
