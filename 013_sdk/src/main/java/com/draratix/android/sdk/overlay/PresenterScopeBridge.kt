/*
 * Relays browser listener calls to a BrowserViewController on the main thread. Each method
 * launches a coroutine in the context taken from the second controller's presenterScope. It then
 * reads the weak reference, and only if the presenter still exists does it switch to
 * Dispatchers.Main and call the presenter method of the same name with the same arguments. The
 * presenter receiving the calls is held weakly, but the controller supplying the scope is held
 * strongly. Every method returns before the work runs, so callers cannot rely on the effect having
 * happened on return.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Forwards browser callbacks to the presenter, running the ui actions on the main thread.
 * The presenter is only weakly held, so callbacks are dropped once it is gone.
 */
internal class PresenterScopeBridge(
    presenter: BrowserViewController,
    private val scope: BrowserViewController
) : BrowserListener, CoroutineScope {

    /**
     * The reference is read inside each coroutine, not at call time. A presenter collected between
     * the call and the coroutine starting therefore receives nothing.
     */
    internal val presenterRef = WeakReference(presenter)

    /**
     * The getter reads presenterScope on every access, so each launch uses whatever scope that
     * property holds at that moment. If that scope's job is cancelled, the launched coroutines are
     * cancelled and the presenter is not called.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.presenterScope.coroutineContext

    override fun createCalendarEvent(data: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.createCalendarEvent(data)
                }
            }
        }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.openOutsideApplication(url)
                }
            }
        }
    }

    /**
     * The presenter is not called here. The null check only stops the URL from being logged once
     * the presenter is gone.
     */
    override fun webViewLoadStarted(url: String) {
        launch {
            if (presenterRef.get() != null) {
                withContext(Dispatchers.Main) {
                    DraraTixLog.d("PresenterScopeBridge", "webViewLoadStarted - $url")
                }
            }
        }
    }

    override fun openShareSheet(data: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.openShareSheet(data)
                }
            }
        }
    }

    override fun setHeader(header: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.setHeader(header)
                }
            }
        }
    }

    override fun storePicture(url: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.storePicture(url)
                }
            }
        }
    }

    /**
     * Closing is queued like every other call here, so the browser may still be open when this
     * method returns.
     */
    override fun closeBrowser() {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.closeBrowser()
                }
            }
        }
    }

    override fun displayError(message: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.displayError(message)
                }
            }
        }
    }

    override fun captureImage() {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.captureImage()
                }
            }
        }
    }

    /**
     * The request code is passed through unchanged, so the presenter's answer can be matched
     * against it later.
     */
    override fun permissionRequest(permissions: String, requestCode: Int) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.permissionRequest(permissions, requestCode)
                }
            }
        }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.setBackButtonEnabled(enabled)
                }
            }
        }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.setForwardButtonEnabled(enabled)
                }
            }
        }
    }

    /**
     * The message id is passed through as is; this bridge does not resolve it to text.
     */
    override fun showToast(messageId: Int) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    it.showToast(messageId)
                }
            }
        }
    }
}
