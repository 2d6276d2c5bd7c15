/*
 * Hosts offer content whose display and behavior come from a controller built by the factory held
 * in ViewControllerFactoryHolder. onCreate builds that controller, sets its orientation, restores
 * or starts it, and registers it with the lifecycle. Each later lifecycle, permission, result,
 * back and configuration callback is forwarded to the controller, and onSaveInstanceState stores
 * four of its values. If no factory is available the activity finishes at once and the controller
 * stays null.
 */
package com.draratix.android.sdk.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

/**
 * This class implements the activity life cycle for offer viewing.
 * The specified [ViewControllerFactory] is used to create an appropriate [DraraTixBaseViewController]
 * that is responsible for displaying and managing some sort of offer content. This
 * [DraraTixBaseViewController] determines the content that is displayed within this Activity.
 */
class DraraTixOfferViewerActivity : AppCompatActivity(), DraraTixBaseViewController.ViewControllerListener {

    /**
     * Null until onCreate builds it, when no factory exists, or after onDestroy, so every callback
     * uses null-safe calls.
     */
    var viewController: DraraTixBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DraraTixLog.d("onCreate")

        // No transition animation when the activity appears
        overridePendingTransition(0, 0)

        val ourControllerFactory = ViewControllerFactoryHolder.factory

        // With no factory to recreate the controller, the activity finishes and returns, so
        // viewController stays null and later callbacks do nothing.
        if (ourControllerFactory == null) {
            DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixOfferViewerActivity.")
            finish()
            return
        }

        viewController = checkedViewController(ourControllerFactory, savedInstanceState)
    }

    private fun checkedViewController(
        factory: ViewControllerFactory,
        savedInstanceState: Bundle?
    ): DraraTixBaseViewController? {
        hideStatusBar()

        // The saved bundle goes to the factory, and this activity is passed both as host and as
        // the listener that receives orientation events.
        val viewController = factory.createViewController(this, savedInstanceState, this)

        viewController?.run {
            logState("onCreate")
            createLayout()
            threadAssert.runningOnMainThread()

            // Ordinal 0 requests portrait (1), ordinal 1 requests landscape (0)
            when (baseAd.orientation().ordinal) {
                // Only ordinals 0 and 1 set an orientation; any other value leaves
                // requestedOrientation unchanged.
                0 -> {
                    listener.onEvent(1)
                }
                1 -> {
                    listener.onEvent(0)
                }
            }

            // A saved state is restored if present; if it is absent, or restoreState yields null,
            // onStart runs instead.
            savedState?.let { restoreState(it) } ?: onStart()

            lifecycle.addObserver(this)
            lifecycle.addObserver(powerSaveMode)
        }
        return viewController
    }

    override fun onSaveInstanceState(outState: Bundle) {
        viewController?.run {
            // The bundle handed to the factory on recreation holds these four controller values
            // under fixed keys.
            outState.putBoolean("payout_complete", payoutComplete)
            outState.putString("thank_you_url", thankYouUrl)
            outState.putString("recovery_param", recoveryParam)
            outState.putString("viewing_id", viewingId)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()

        DraraTixLog.d("onStart")

        viewController?.run {
            logState("onStart")
            // The controller listens for network changes only while payout is incomplete; onStop
            // removes it in every case.
            if (!payoutComplete) {
                networkConnectionMonitor.addListener(this)
            }

            layout.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    override fun onResume() {
        super.onResume()

        DraraTixLog.d("onResume")

        viewController?.onResume()
    }

    override fun onPause() {
        DraraTixLog.d("onPause")
        super.onPause()

        viewController?.onPause()

        // The controller is only waited on when the activity is really finishing, not on a pause
        // that may resume.
        if (isFinishing) {
            viewController?.waitForCompletion()
        }
    }

    override fun onStop() {
        DraraTixLog.d("onStop")
        viewController?.run {
            logState("onStop")

            // launch runs in the controller's coroutine scope, so the script call does not block
            // onStop.
            launch { webView.callJavascriptFunction("activityVisible(false);") }

            networkConnectionMonitor.removeListener(this)

            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Once the ad has finished, stopping also waits for completion, covering a stop
            // without finishing.
            if (adFinished) {
                waitForCompletion()
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        DraraTixLog.d("onDestroy")
        viewController?.onDestroy()
        viewController = null

        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so back does not close the activity unless the controller does it.
        viewController?.let { controller -> controller.onBackPressed() }
    }

    @SuppressLint("InlinedApi")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Immersive flags can be cleared while focus is away, so they are reapplied whenever focus
        // returns.
        if (hasFocus) {
            hideStatusBar()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        viewController?.run {
            // Only the first result counts; an empty array, as from a cancelled request, is
            // treated as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            onPermissionResponse(granted, requestCode)
        }
    }

    override fun onEvent(orientation: Int) {
        // For example, ordinal 1 sends 0, which sets landscape.
        requestedOrientation = orientation
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        viewController?.run {
            launch { onActivityResult(requestCode, resultCode, data) }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("InlinedApi")
    private fun hideStatusBar() {
        // Hides the status bar and lays content out full screen; sticky immersive lets swiped-in
        // bars hide again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        viewController?.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
    }
}
