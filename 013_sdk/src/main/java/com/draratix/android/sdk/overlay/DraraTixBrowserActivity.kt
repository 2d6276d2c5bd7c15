/*
 * Activity that hosts the SDK's web view between a header and a footer. onCreate inflates the
 * binding and reads the "baseAdId" extra. It then asks the global presenter factory for a
 * BrowserViewController, adds a factory-made web view below the header and above the footer, and
 * points the presenter back at this activity. Callback-interface methods forward to OverlayAdapter
 * or ImageCapturer, and buttons and back presses go to the presenter. onDestroy clears the
 * binding, the web view and the presenter, in that order.
 */
package com.draratix.android.sdk.overlay

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.draratix.android.R
import com.draratix.android.databinding.ActivityBrowserBinding
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.ActivityEvents
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResult
import com.draratix.android.sdk.utility.ensureIsDismissibleWithSoftKeyboard
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Hosts an HTML 5 "browser" for the SDK.
 */
internal class DraraTixBrowserActivity :
    AppCompatActivity(),
    BrowserCallbacks,
    ActivityResultHandler {

    /**
     * Gets this activity as its context in onCreate, before the extra is checked, and receives
     * every delegated browser callback below except the two result methods.
     */
    val viewState = OverlayAdapter()
    val imageCapturer = ImageCapturer()

    /**
     * Stays set from onCreate until onDestroy. The presenter's refreshUi dereferences it with !!,
     * so it must be assigned before the presenter's activity is.
     */
    var binding: ActivityBrowserBinding? = null
    var presenter: BrowserViewController? = null
    var webView: DraraTixWebView? = null

    // region delegated callbacks
    override fun resolveUrl(url: String, continuation: Continuation<Any?>): Any? {
        return viewState.resolveUrl(url, continuation)
    }

    @RetainMethodSignature
    override fun createCalendarEvent(data: String) {
        viewState.createCalendarEvent(data)
    }

    override fun draraTixBrowserClosed() {
        viewState.draraTixBrowserClosed()
    }

    @RetainMethodSignature
    override fun openOutsideApplication(url: String) {
        viewState.openOutsideApplication(url)
    }

    @RetainMethodSignature
    override fun openShareSheet(data: String) {
        viewState.openShareSheet(data)
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        viewState.showDraraTixBrowser(viewModelIdentifier)
    }

    override fun showPlatformBrowser(url: String) {
        viewState.showPlatformBrowser(url)
    }

    @RetainMethodSignature
    override fun showToast(resourceId: Int) {
        viewState.showToast(resourceId)
    }

    @RetainMethodSignature
    override fun storePicture(url: String) {
        viewState.storePicture(url)
    }

    override fun release() {
        viewState.release()
    }

    override fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        activityEvents: ActivityEvents,
        continuation: Continuation<Any?>
    ): Any? {
        return imageCapturer.handleActivityResult(context, requestCode, resultCode, data, activityEvents, continuation)
    }

    override fun attachActivity(activity: AppCompatActivity) {
        imageCapturer.attachActivity(activity)
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        val rootView = ActivityBrowserBinding.inflate(inflater, null, false)
        binding = rootView
        setContentView(rootView.root)
        binding?.draratixBrowserLayout?.ensureIsDismissibleWithSoftKeyboard()

        viewState.context = this
        // A missing or empty extra finishes the activity with no presenter. Every later
        // presenter?. call, including the lifecycle messages and button handlers, then does
        // nothing.
        val viewModelId = intent.getStringExtra("baseAdId")?.takeIf { it.isNotEmpty() }
        if (viewModelId == null) {
            DraraTixLog.e("DraraTixBrowserActivity", "Missing required VIEW_MODEL_ID_KEY in intent extras")
            finish()
            return
        }

        val presenterFactory = DraraTixGlobals.controller?.applicationModule?.presenterFactory
        // If the global controller, module or factory is null, presenter stays null and the whole
        // also block is skipped, so no web view is added.
        presenter = presenterFactory?.buildBrowserPresenter(this, viewModelId)
            ?.also { browserPresenter ->
                webView = DraraTixGlobals.controller?.applicationModule?.webViewFactory
                    ?.createWebView(viewModelId, null)
                    ?.apply {
                        // A fixed id lets the ConstraintSet below address the web view, which is
                        // created in code rather than declared in the layout.
                        id = R.id.draratix_webview
                    }

                binding!!.draratixBrowserLayout.addView(webView)

                // Cloning keeps the header and footer constraints already in the layout.
                // MATCH_CONSTRAINT on both axes makes the web view fill exactly the space between
                // the header's bottom, the footer's top and the layout's start and end.
                ConstraintSet().run {
                    clone(binding!!.draratixBrowserLayout)
                    constrainHeight(R.id.draratix_webview, ConstraintSet.MATCH_CONSTRAINT)
                    constrainWidth(R.id.draratix_webview, ConstraintSet.MATCH_CONSTRAINT)
                    connect(R.id.draratix_webview, ConstraintSet.START, R.id.draratix_browser_layout, ConstraintSet.START)
                    connect(R.id.draratix_webview, ConstraintSet.END, R.id.draratix_browser_layout, ConstraintSet.END)
                    connect(R.id.draratix_webview, ConstraintSet.BOTTOM, R.id.draratix_browser_footer, ConstraintSet.TOP)
                    connect(R.id.draratix_webview, ConstraintSet.TOP, R.id.draratix_browser_header, ConstraintSet.BOTTOM)
                    applyTo(binding!!.draratixBrowserLayout)
                }

                // Set only after binding exists, because refreshUi reaches the views through
                // activity.binding!!. refreshUi then disables back and forward, blanks the title
                // and enables close.
                browserPresenter.activity = this
                browserPresenter.refreshUi()

                webView?.setContainingActivity(this)

                // The web view takes focus only once it is attached to the window.
                if (webView?.isAttachedToWindow == true) {
                    webView?.requestFocus()
                }
            }

        // Back presses never finish the activity directly. They become a navigate-back request,
        // and the presenter's busy flag drops every request after its first navigation or share.
        onBackPressedDispatcher.addCallback {
            presenter?.notifyNavigateBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // Each lifecycle override sends its own name to the presenter's LifecycleHandler before
        // calling super.
        presenter?.showMessage("onCreate")
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onStart() {
        presenter?.showMessage("onStart")
        super.onStart()
    }

    override fun onResume() {
        presenter?.showMessage("onResume")
        super.onResume()
    }

    override fun onPause() {
        presenter?.showMessage("onPause")
        super.onPause()
    }

    override fun onStop() {
        presenter?.showMessage("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // The binding is cleared first. releaseReferences then nulls the presenter's activity, so
        // any later refreshUi or close steps skip the views.
        binding = null

        // Destroy WebView
        webView?.cleanup()
        webView = null

        // Sent before releaseReferences because that call destroys the presenter's view model.
        presenter?.showMessage("onDestroy")
        presenter?.releaseReferences()
        presenter = null
        super.onDestroy()
    }

    // region UI callbacks
    fun onNavigateForwardClicked(view: View) {
        presenter?.notifyNavigateForward()
    }

    fun onNavigateBackClicked(view: View) {
        presenter?.notifyNavigateBack()
    }

    fun onCloseClicked(view: View) {
        // Prevent multiple click events while the browser is exiting.
        if (isFinishing) {
            DraraTixLog.d("DraraTixBrowserActivity", "Activity already finishing.  Ignoring close click.")
            return
        }
        presenter?.closeBrowser()
    }

    fun onShareSheetClicked(view: View) {
        presenter?.notifyShare()
    }
    // endregion

    // region result callbacks
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleScope.launch {
            // The continuation is handed to ImageCapturer. It either returns a result at once or
            // suspends and resumes this coroutine when it is done.
            suspendCoroutineUninterceptedOrReturn<Any?> { handleActivityResult(this@DraraTixBrowserActivity, requestCode, resultCode, data, presenter as ActivityEvents, it) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionResults = arrayListOf<PermissionResult>()
        // Permissions and grant codes are paired by index. For example,
        // ["android.permission.CAMERA"] with [PERMISSION_GRANTED] gives
        // PermissionResult("android.permission.CAMERA", true).
        permissions.forEachIndexed { index, value -> permissionResults.add(
            PermissionResult(value, grantResults[index] == PackageManager.PERMISSION_GRANTED)) }
        presenter?.permissionResponse(permissionResults, requestCode)
    }
    // endregion
}
