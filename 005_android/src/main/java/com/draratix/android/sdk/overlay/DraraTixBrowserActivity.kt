/*
 * Hosts the in-app browser screen. It inflates the layout, builds a DraraTixWebView for the ad id
 * passed in the intent, pins it between the header and footer, and hands itself to the presenter
 * as its activity. Footer clicks, system back and permission results go to the presenter or its
 * view model. Overlay, share, calendar, picture, toast and outside-app actions go to
 * DraraTixOverlayAdapter, and activity results go to ActivityResultHandler. The presenter's closed
 * flag gates back presses, and onDestroy releases the binding, the web view bridges and the
 * presenter flow.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.draratix.android.R
import com.draratix.android.databinding.BrowserLayoutBinding
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.ControllerHolder
import com.draratix.android.sdk.core.SdkState
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResult
import com.draratix.android.sdk.utility.applyWindowInsets
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.launch

internal class DraraTixBrowserActivity :
    AppCompatActivity(),
    DraraTixBrowserView,
    OverlayController,
    ActivityResultListener {

    /**
     * Receives this activity in onCreate, and every overlay, sharing and toast call below is
     * forwarded to it.
     */
    val draraTixOverlay = DraraTixOverlayAdapter()
    val activityResultHandler = ActivityResultHandler()

    /**
     * Set in onCreate and cleared in onDestroy; the navigation lambdas reach it through
     * presenter.activity to enable or disable the footer buttons.
     */
    internal var layoutBinding: BrowserLayoutBinding? = null
    internal var presenter: DraraTixBrowserPresenter? = null

    internal var webView: DraraTixWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutBinding = BrowserLayoutBinding.inflate(layoutInflater)
        setContentView(layoutBinding?.root)

        layoutBinding?.let { layoutBinding ->
            layoutBinding.root.applyWindowInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
        }

        draraTixOverlay.activity = this

        val intent = intent
        val baseAdId = intent.getStringExtra("baseAdId")
        // A null extra and an empty extra both take this branch, so the activity closes before any
        // presenter or web view is created.
        if (baseAdId.isNullOrEmpty()) {
            DraraTixLog.e("DraraTixBrowserActivity", "Missing required VIEW_MODEL_ID_KEY in intent extras")
            finish()
            return
        }

        val coreState = ControllerHolder.coreState
        val presenterFactory = coreState.controller?.applicationComponent?.presenterFactory
        // If the controller or its application component is missing, presenter stays null, no web
        // view is added, and every presenter-based handler below does nothing.
        presenter = presenterFactory?.getOrCreateBrowserPresenter(this, baseAdId)?.apply {
            webView = if (coreState.controller?.applicationComponent?.presenterFactory != null) {
                DraraTixWebView(applicationContext).apply { load(baseAdId, null) }
            } else {
                null
            }
            // The constraints below refer to the web view by this ID.
            webView?.id = R.id.draratix_webview
            layoutBinding!!.root.addView(webView)

            val constraintSet = ConstraintSet().apply {
                // Cloning after addView copies the existing header and footer constraints, so
                // applying the set keeps them while adding the web view's.
                clone(layoutBinding!!.root)
                // MATCH_CONSTRAINT, with all four edges connected, makes the web view fill the
                // space from the header bottom to the footer top and from start to end.
                constrainHeight(R.id.draratix_webview, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                constrainWidth(R.id.draratix_webview, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                connect(R.id.draratix_webview, ConstraintSet.START, R.id.draratix_browser_layout, ConstraintSet.START)
                connect(R.id.draratix_webview, ConstraintSet.END, R.id.draratix_browser_layout, ConstraintSet.END)
                connect(R.id.draratix_webview, ConstraintSet.BOTTOM, R.id.draratix_browser_footer, ConstraintSet.TOP)
                connect(R.id.draratix_webview, ConstraintSet.TOP, R.id.draratix_browser_header, ConstraintSet.BOTTOM)
            }
            constraintSet.applyTo(layoutBinding!!.root)

            // Gives the presenter this activity, which the permission and navigation lambdas later
            // cast back to DraraTixBrowserActivity.
            activity = this@DraraTixBrowserActivity
            onBrowserImpressed()
            webView?.setContainingActivity(this@DraraTixBrowserActivity)
            // Focus is requested only when the web view's ad session reports that it has started.
            if (webView?.omBridge?.adSessionManager?.isStarted() == true) {
                webView?.requestFocus()
            }
        }

        // Registering this callback replaces the default back behaviour. The closed flag lets only
        // the first press reach the view model until a navigation refresh sets it back to false.
        onBackPressedDispatcher.addCallback {
            presenter?.apply {
                if (!closed) {
                    closed = true
                    viewModel.notifyBackPressed()
                }
            }
        }
    }

    fun onNavigateForwardClicked(view: View) {
        presenter?.apply {
            onNavigateForwardClicked()
        }
    }

    fun onNavigateBackClicked(view: View) {
        presenter?.apply {
            onNavigateBackClicked()
        }
    }

    fun onCloseClicked(view: View) {
        // Ignores a repeated close tap while the activity is already finishing.
        if (isFinishing) {
            DraraTixLog.d("DraraTixBrowserActivity", "Activity already finishing.  Ignoring close click.")
            return
        }
        presenter?.apply {
            onCloseClicked()
        }
    }

    fun onShareSheetClicked(view: View) {
        presenter?.apply {
            onShareSheetClicked()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // handleActivityResult suspends, so it runs in lifecycleScope, which cancels it if the
        // activity is destroyed first.
        lifecycleScope.launch {
            handleActivityResult(this@DraraTixBrowserActivity, requestCode, resultCode, data, ControllerHolder.coreState)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Pairs each permission with its result by index, and 0 is PERMISSION_GRANTED. For
        // example, grantResults [0, -1] marks the first permission granted and the second denied.
        val permissionResults = permissions.mapIndexed { index, permission ->
            PermissionResult(grantResults[index] == 0, permission)
        }
        presenter?.apply {
            viewModel.permissionResponse(permissionResults, requestCode)
        }
    }

    //region Lifecycle Events
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        presenter?.browserLogger?.e("onCreate")
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onStart() {
        presenter?.browserLogger?.e("onStart")
        super.onStart()
    }

    override fun onResume() {
        presenter?.browserLogger?.e("onResume")
        super.onResume()
    }

    override fun onPause() {
        presenter?.browserLogger?.e("onPause")
        super.onPause()
    }

    override fun onStop() {
        presenter?.browserLogger?.e("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Teardown order matters: bridges are cleared before the web view reference is dropped,
        // and the presenter's flow is cleared before the presenter is released, so each is torn
        // down while it is still reachable.
        layoutBinding = null
        webView?.clearBridges()
        webView = null
        presenter?.browserLogger?.e("onDestroy")
        presenter?.apply {
            clearFlow()
        }
        presenter = null
        super.onDestroy()
    }
    //endregion

    override fun draraTixBrowserClosed() {
        draraTixOverlay.draraTixBrowserClosed()
    }

    override fun showDraraTixBrowser(baseAdId: String) {
        draraTixOverlay.showDraraTixBrowser(baseAdId)
    }

    override fun showPlatformBrowser(url: String) {
        draraTixOverlay.showPlatformBrowser(url)
    }

    /**
     * Returns whatever the overlay adapter's processUrl returns.
     */
    override suspend fun processUrl(url: String?) = draraTixOverlay.processUrl(url)

    @RetainMethodSignature
    override fun openShareSheet(data: String) {
        draraTixOverlay.openShareSheet(data)
    }

    @RetainMethodSignature
    override fun createCalendarEvent(data: String) {
        draraTixOverlay.createCalendarEvent(data)
    }

    @RetainMethodSignature
    override fun storePicture(url: String) {
        draraTixOverlay.storePicture(url)
    }

    @RetainMethodSignature
    override fun showToast(resourceId: Int) {
        draraTixOverlay.showToast(resourceId)
    }

    @RetainMethodSignature
    override fun openOutsideApplication(url: String) {
        draraTixOverlay.openOutsideApplication(url)
    }

    override fun attachActivity(activity: Activity) {
        activityResultHandler.attachActivity(activity)
    }

    override suspend fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        state: SdkState
    ) = activityResultHandler.handleActivityResult(context, requestCode, resultCode, data, state)

    /**
     * Only resets the adapter's presented flag; nothing else is torn down here.
     */
    override fun onOverlayDismissed() {
        draraTixOverlay.overlayPresented = false
    }
}
