/*
 * Shows a short toast of a string resource, but only while the presenter still holds a context.
 */
package com.draratix.android.sdk.overlay

import android.widget.Toast

class ShowToastCoroutine(
    private val presenter: DraraTixBrowserPresenter,
    private val messageResId: Int
) {
    suspend fun execute() {
        presenter.context?.let {
            // getString throws Resources.NotFoundException if messageResId is not a string
            // resource.
            Toast.makeText(it, it.getString(messageResId), Toast.LENGTH_SHORT).show()
        }
    }
}
