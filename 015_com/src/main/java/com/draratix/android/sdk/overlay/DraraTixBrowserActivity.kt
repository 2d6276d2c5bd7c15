/*
 * Hosts an ad presentation in a full-screen browser. onCreate reads the placement name and base ad
 * ID from the launching intent, asks the shared presentation factory for an overlay presenter, and
 * inserts a factory-made web view between the header and footer bars. The presenter then drives
 * the screen through the OverlayView callbacks, such as title text, button enabled states and
 * dismissal. Button clicks, back presses, permission results and lifecycle events flow the other
 * way, into the presenter. Overlay actions and activity-listener calls are forwarded by Kotlin
 * delegation to the two constructor helpers, and onDestroy releases the presenter and the web view
 * together.
 */
package com.draratix.android.sdk.overlay

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.draratix.android.R
import com.draratix.android.databinding.DraraTixBrowserBinding
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.presentation.PresentationModel
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.AdWebView
import kotlinx.coroutines.launch

/**
 * Internal activity responsible for presenting the DraraTixBrowser.
 */
class DraraTixBrowserActivity private constructor(
    /**
     * Handles the overlay actions requested by the presentation.
     */
    private val browserState: DefaultOverlayController,
    /**
     * Activity delegate.
     */
    private val activityDelegate: CameraCaptureHandler
) : AppCompatActivity(), OverlayView, OverlayActions by browserState, OverlayActivityListener by activityDelegate {

    /**
     * Android creates activities through a public no-argument constructor, so this one builds the
     * two delegates and passes them to the private primary constructor, which the interface
     * delegation clauses need.
     */
    constructor() : this(DefaultOverlayController(), CameraCaptureHandler())

    /**
     * View binding object.
     */
    private lateinit var binding: DraraTixBrowserBinding

    /**
     * The web view hosting the browser content.
     */
    private var webView: AdWebView? = null

    /**
     * The presentation overlay.
     */
    private var presentationEventPublisher: OverlayPresenter? = null

    /**
     * Placement name used to present this browser.
     */
    private lateinit var placementName: String

    /**
     * Base Ad ID used to present this browser.
     */
    private lateinit var baseAdId: String

    /**
     * Accessor for the presentation factory.
     */
    private val presentationFactory get() = (CoreHolder.CoreInstance.coreComponent)?.presentationComponent?.presentationFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DraraTixBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The controller receives this activity as its context before any presenter exists, so
        // overlay actions forwarded to it already have a context to act on.
        browserState.context = this

        intent?.let {
            placementName = it.getStringExtra("placementName")!!
            baseAdId = it.getStringExtra("baseAdId")!!
        }

        // The factory getter is evaluated again on each access and yields null when the core
        // component is not set up; in that case no presenter or web view is created and only the
        // bare layout is shown.
        val overlayPresenter = presentationFactory?.createOverlay(this, placementName, baseAdId)

        if (overlayPresenter != null) {
            val sessionId = overlayPresenter.sessionId
            // When there is no session, finish() only schedules the close and does not return, so
            // the code still stores the presenter below and it keeps receiving lifecycle events
            // until onDestroy.
            if (sessionId == null) {
                DraraTixLog.e("Unable to bind browser view model.")
                finish()
            } else {
                // note that the placementName is not the sessionId
                webView = presentationFactory?.createWebView(
                    applicationContext,
                    placementName,
                    sessionId
                )
                presentationFactory?.setPlacementFlag(sessionId, false)
                // The ID must be set before the ConstraintSet below, because constraints are keyed
                // by view ID.
                webView?.id = R.id.draratix_webview
                binding.root.addView(webView)
                // clone copies the layout's existing constraints, so the header and footer keep
                // their positions. The web view is then sized by its constraints, spanning the
                // layout's full width and the height between the header's bottom and the footer's
                // top.
                ConstraintSet().apply {
                    clone(binding.root)
                    constrainHeight(R.id.draratix_webview, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
                    constrainWidth(R.id.draratix_webview, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
                    connect(R.id.draratix_webview, ConstraintSet.START, R.id.draratix_browser_layout, ConstraintSet.START)
                    connect(R.id.draratix_webview, ConstraintSet.END, R.id.draratix_browser_layout, ConstraintSet.END)
                    connect(R.id.draratix_webview, ConstraintSet.BOTTOM, R.id.draratix_browser_footer, ConstraintSet.TOP)
                    connect(R.id.draratix_webview, ConstraintSet.TOP, R.id.draratix_browser_header, ConstraintSet.BOTTOM)
                }.applyTo(binding.root)
                // The presenter gets this activity as its view before showOverlay, so its first
                // updates to the title and buttons have a target.
                overlayPresenter.attach(this)
                overlayPresenter.showOverlay()
                webView?.setContainingActivity(this)
            }
        }

        presentationEventPublisher = overlayPresenter
        // This runs on every path, including a missing session or a missing presenter, and does
        // nothing when the factory is unavailable.
        presentationFactory?.clearPlacementFlag(baseAdId)
    }

    /**
     * Handles when the forward button is clicked on the footer bar.
     */
    fun onNavigateForwardClicked(view: View) {
        presentationEventPublisher?.onBackPressed()
    }

    /**
     * Handles when the back button is clicked on the footer bar.
     */
    fun onNavigateBackClicked(view: View) {
        presentationEventPublisher?.onBackPressed()
    }

    /**
     * Handles when the close button is clicked in the header toolbar.
     */
    fun onCloseClicked(view: View) {
        // Repeated taps while the activity is closing are ignored, so the presenter is asked to
        // close only while the activity is not finishing.
        if (isFinishing) {
            DraraTixLog.d("Activity already finishing.  Ignoring close click.")
        } else {
            presentationEventPublisher?.close()
        }
    }

    /**
     * Handles when the sharesheet button is clicked in the header toolbar.
     */
    fun onShareSheetClicked(view: View) {
        presentationEventPublisher?.shareSheetClicked()
    }

    override fun setCloseVisible(visible: Boolean) {
        binding.footer.navigateBack.isEnabled = visible
    }

    override fun setLoadingVisible(visible: Boolean) {
        binding.footer.navigateForward.isEnabled = visible
    }

    override fun setToolbarVisible(visible: Boolean) {
        binding.header.shareSheet.isEnabled = visible
    }

    override fun setTitleText(title: String) {
        binding.header.title.text = title
    }

    /**
     * The system back action is routed to the presenter; super is not called, so the activity does
     * not finish on its own here.
     */
    override fun onBackPressed() {
        presentationEventPublisher?.onBackPressed()
    }

    /**
     * Closes the activity.
     */
    override fun showErrorScreen() {
        finish()
    }

    override fun dismiss() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleScope.launch {
            // The launch block runs on the lifecycle scope, and the delegate needs the presenter
            // typed as PresentationModel to report the result.
            val model = presentationEventPublisher as PresentationModel
            activityDelegate.onActivityResult2(this@DraraTixBrowserActivity, requestCode, resultCode, data, model)
        }
    }

    override fun requestRuntimePermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(
            this,
            permissions,
            requestCode
        )
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry decides the outcome. An empty array counts as denied, and [GRANTED,
        // DENIED] counts as granted.
        val granted = (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        presentationEventPublisher?.onPermissionResult(granted, requestCode)
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // Each lifecycle override notifies the presenter before calling super, so the presentation
        // sees the event first.
        presentationEventPublisher?.onLifecycleEvent("onCreate")
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onStart() {
        presentationEventPublisher?.onLifecycleEvent(::onStart.name)
        super.onStart()
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onResume() {
        presentationEventPublisher?.onLifecycleEvent(::onResume.name)
        super.onResume()
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onPause() {
        presentationEventPublisher?.onLifecycleEvent(::onPause.name)
        super.onPause()
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onStop() {
        presentationEventPublisher?.onLifecycleEvent(::onStop.name)
        super.onStop()
    }

    /**
     * Publishes the lifecycle event to the presentation.
     */
    override fun onDestroy() {
        // The event is published while the presenter is still alive; after that it is destroyed
        // and cleared, and the web view is destroyed before super.onDestroy.
        presentationEventPublisher?.onLifecycleEvent(::onDestroy.name)
        presentationEventPublisher?.destroy()
        presentationEventPublisher = null

        webView?.destroy()
        webView = null

        super.onDestroy()
    }
}
