/*
 * Relays browser overlay calls to a presenter held only through a weak reference, so this relay
 * does not keep that presenter alive. Each call launches a coroutine in the strong presenter's
 * context, resolves the weak reference there and drops the call silently if the presenter has been
 * collected. Some calls switch to the main dispatcher before reaching the presenter; the others
 * run on whatever dispatcher the borrowed context supplies.
 */
package com.draratix.android.sdk.overlay

import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WeakBrowserOverlayView(
    viewModel: DraraTixBrowserPresenter,
    private val strongViewModel: DraraTixBrowserPresenter
) : BrowserOverlayView, CoroutineScope {

    /**
     * Every launch below runs in the strong presenter's context, so its dispatcher and any job it
     * carries apply here.
     */
    override val coroutineContext: CoroutineContext
        get() = strongViewModel.coroutineContext

    /**
     * The only link to viewModel; get() returns null once it has been garbage collected.
     */
    internal val viewModelRef = WeakReference(viewModel)

    override fun webViewLoadStarted(url: String) {
        launch {
            // Read inside the coroutine, so the check reflects the presenter when the coroutine
            // runs, not when the call was made.
            val viewModel = viewModelRef.get()
            if (viewModel != null) {
                // Switches to the main thread for this call, since the launch itself may run on
                // another dispatcher.
                withContext(Dispatchers.Main) {
                    viewModel.webViewLoadStarted(url)
                }
            }
        }
    }

    override fun closeBrowser() {
        launch {
            // No dispatcher switch here; closeBrowser runs on the borrowed context's own
            // dispatcher.
            viewModelRef.get()?.closeBrowser()
        }
    }

    override fun permissionRequest(permission: String, requestCode: Int) {
        launch {
            viewModelRef.get()?.permissionRequest(permission, requestCode)
        }
    }

    override fun captureImage() {
        launch {
            viewModelRef.get()?.openImageChooser()
        }
    }

    override fun displayError(message: String) {
        launch {
            viewModelRef.get()?.let{presenter ->
                withContext(Dispatchers.Main) {
                    presenter.displayError(message)
                }
            }
        }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch {
            // Unlike setForwardButtonEnabled, this runs without switching to Main.
            viewModelRef.get()?.setBackButtonEnabled(enabled)
        }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch {
            viewModelRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.setForwardButtonEnabled(enabled)
                }
            }
        }
    }

    override fun setHeader(header: String) {
        launch {
            viewModelRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    // The header is shown through the presenter's setTitle.
                    presenter.setTitle(header)
                }
            }
        }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            viewModelRef.get()?.openOutsideApplication(url)
        }
    }

    override fun openShareSheet(shareUrl: String) {
        launch {
            viewModelRef.get()?.openShareSheet(shareUrl)
        }
    }

    override fun createCalendarEvent(eventData: String) {
        launch {
            viewModelRef.get()?.createCalendarEvent(eventData)
        }
    }

    override fun storePicture(pictureUri: String) {
        launch {
            viewModelRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.storePicture(pictureUri)
                }
            }
        }
    }

    override fun showToast(messageId: Int) {
        launch {
            viewModelRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.showToast(messageId)
                }
            }
        }
    }
}
