/*
 * Full-screen activity that shows one ad, built from dependencies held in
 * ActivityHolder.presentation rather than from its intent. On creation it hides the status bar and
 * picks a view controller by ad type. It sets up the controller's layout, orientation and saved
 * state, then registers the controller as a lifecycle observer. Later lifecycle callbacks,
 * permission results, activity results, back presses and configuration changes are forwarded to
 * that controller. The controller stays null when no presentation is held, so every forwarding
 * step does nothing in that case.
 */
package com.draratix.android.sdk.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.draratix.android.sdk.api.data.WebTrafficAd
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.launch
import kotlin.NoWhenBranchMatchedException

class DraraTixOfferViewerActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate and cleared in onDestroy; each callback reads it through ?.let, so
     * it is skipped whenever this is null.
     */
    internal var controller: DraraTixBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DraraTixLog.d("DraraTixOfferViewerActivity", "onCreate")

        // Both branches pass zero animation resources, so the activity opens without a transition
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(0, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        // The presentation is read from a holder, not from the intent or saved state, so a
        // recreated activity with an empty holder has nothing to show and closes at once.
        if (ActivityHolder.presentation == null) {
            DraraTixLog.w("DraraTixOfferViewerActivity", "Cancelling ad. Cannot recreate DraraTixOfferViewerActivity.")
            finish()
            return
        }

        // make the activity immersive
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The same immersive setup is repeated in onWindowFocusChanged each time the window
        // regains focus.
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())

        val activityController = ActivityHolder.presentation
        controller = if (activityController != null) {
            val dependencies = activityController
            // Only the exact type string "web_traffic" selects the web traffic controller, and its
            // ad is cast to WebTrafficAd, which throws if the object has another class. Every
            // other type gets the generic full-screen web view controller, which takes
            // errorCaptureController instead of the distributor id, event controller and image
            // cache.
            val viewController: DraraTixBaseViewController = if (dependencies.ad.type == "web_traffic") {
                DraraTixWebTrafficViewController(
                    this,
                    savedInstanceState,
                    dependencies.applicationModule.distributorId,
                    dependencies.ad as WebTrafficAd,
                    this,
                    dependencies.applicationModule.eventController,
                    dependencies.applicationModule.imageCacheManager,
                    dependencies.applicationModule.webViewFactory,
                    dependencies.activityResultListener,
                    dependencies.applicationModule.omManager,
                    dependencies.applicationModule.powerSaveModeListener,
                    dependencies.applicationModule.scope,
                    dependencies.networkConnectionMonitor,
                    dependencies.internetConnectionDialog,
                    dependencies.eventPublisher,
                    dependencies.fullScreenSharedConnector
                )
            } else {
                DraraTixBaseFullScreenWebViewController(
                    this,
                    savedInstanceState,
                    dependencies.ad,
                    this,
                    dependencies.applicationModule.webViewFactory,
                    dependencies.applicationModule.errorCaptureController,
                    dependencies.activityResultListener,
                    dependencies.applicationModule.omManager,
                    dependencies.applicationModule.powerSaveModeListener,
                    dependencies.applicationModule.scope,
                    dependencies.networkConnectionMonitor,
                    dependencies.internetConnectionDialog,
                    dependencies.eventPublisher,
                    dependencies.fullScreenSharedConnector
                )
            }
            // The layout is set up before the orientation lock and before saved state is restored.
            viewController.showMessage("onCreate")
            viewController.setUpLayout()
            // lock to the orientation the ad asks for; the third option leaves it free
            when (viewController.baseAd.allowedOrientation.ordinal) {
                0 -> viewController.activity.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                1 -> viewController.activity.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                2 -> {}
                else -> throw NoWhenBranchMatchedException()
            }
            // The controller's own onCreate runs only when it holds saved state.
            viewController.savedState?.let { viewController.onCreate(it) }
            // From here on, both the controller and its power-save listener receive this
            // activity's later lifecycle events.
            lifecycle.addObserver(viewController)
            lifecycle.addObserver(viewController.powerSaveMode)
            viewController
        } else {
            null
        }

        // With this callback enabled, the default back action does not close the activity; the
        // press only goes to the connector.
        onBackPressedDispatcher.addCallback { handleBackPress(this) }
    }

    override fun onStart() {
        super.onStart()
        DraraTixLog.d("DraraTixOfferViewerActivity", "onStart")
        controller?.let {
            it.showMessage("onStart")
            // The controller is registered as a network listener only when the connector has not
            // suspended monitoring.
            if (!it.fullScreenConnector.isNetworkMonitoringSuspended()) {
                it.networkConnectionMonitor.addListener(it)
            }
            it.layout.viewTreeObserver.addOnGlobalLayoutListener(it)
        }
    }

    override fun onResume() {
        super.onResume()
        DraraTixLog.d("DraraTixOfferViewerActivity", "onResume")
        controller?.let {
            it.showMessage("onResume")
            // The connector is told the container is visible, and the WebView resumes the work it
            // stopped in onPause.
            it.fullScreenConnector.onContainerVisibleChange(true)
            it.webView.webView.onResume()
        }
    }

    override fun onPause() {
        DraraTixLog.d("DraraTixOfferViewerActivity", "onPause")
        super.onPause()
        controller?.let {
            it.showMessage("onPause")
            it.webView.webView.onPause()
        }
        // isFinishing is true only when the activity is being closed for good, not when it merely
        // goes to the background. The reward coroutine is launched in the controller's scope and
        // keeps its own reference, so onDestroy clearing the field does not affect it.
        if (isFinishing) {
            controller?.let { viewController ->
                viewController.launch { AdRewardedCoroutine(viewController).run() }
            }
        }
    }

    override fun onStop() {
        DraraTixLog.d("DraraTixOfferViewerActivity", "onStop")
        // The controller stops before the framework's onStop runs; onDestroy uses the same order.
        controller?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        DraraTixLog.d("DraraTixOfferViewerActivity", "onDestroy")
        controller?.onDestroy()
        controller = null
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController?.hide(WindowInsetsCompat.Type.statusBars())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionReply = ArrayList<PermissionResult>()

        // Permissions and results are paired by index; for example, two permissions with results
        // [0, -1] become granted true and false. Empty arrays give an empty list, which is still
        // forwarded.
        for (x in permissions.indices) {
            permissionReply.add(
                    PermissionResult(permission = permissions[x], granted = grantResults[x] ==
                             PackageManager.PERMISSION_GRANTED))
        }
        controller?.let {
            DraraTixLog.d("DraraTixBaseViewController", "onPermissionResponse - $requestCode")
            it.handlePermissionResults(permissionReply, requestCode)
        }
    }

    /**
     * Lock the activity's orientation to the specified [orientation].
     *
     * On large-screen devices (`smallestScreenWidthDp >= 600`) running API 36 or higher, when the
     * host app targets SDK 36 or higher and its `category` is not `GAME`, the
     * `setRequestedOrientation(orientation)` call is skipped and a warning is logged instead.
     */
    fun lockOrientation(orientation: Int) {
        // Example: a tablet at 800 dp on API 36, with a host targeting 36 and no GAME category,
        // skips the lock. A phone at 411 dp always applies it.
        val hasShortSideGreaterThan600Dp = resources.configuration.smallestScreenWidthDp >= 600
        val isPlatformAtLeast36 = Build.VERSION.SDK_INT >= 36
        val hostAppTargetSdkAtLeast36 = applicationInfo.targetSdkVersion >= 36

        // Only the `GAME` category is exempt from skipping the orientation lock.
        val isGameCategory = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The category field exists only from API 26; below that it counts as not a game, and
            // such devices already fail the API 36 check.
            applicationInfo.category == ApplicationInfo.CATEGORY_GAME
        } else {
            false
        }
        val orientationLockIgnored = hasShortSideGreaterThan600Dp &&
                isPlatformAtLeast36 &&
                hostAppTargetSdkAtLeast36 &&
                !isGameCategory

        if (orientationLockIgnored) {
            DraraTixLog.w(
                "DraraTixOfferViewerActivity",
                "Skipping setRequestedOrientation($orientation): " +
                        "the host app targets SDK ${applicationInfo.targetSdkVersion} and this " +
                        "is a large-screen device, so the platform ignores orientation locks " +
                        "and the ad creative will render in whatever orientation the device " +
                        "is currently in."
            )
            return
        }
        // Setting requestedOrientation asks the platform to rotate the activity and hold that
        // orientation.
        requestedOrientation = orientation
    }

    private fun handleBackPress(callback: OnBackPressedCallback) {
        // Only the connector reacts to the press; nothing here finishes the activity.
        controller?.let { it.fullScreenConnector.onBackButtonPressed() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The result is handled later in the controller's coroutine scope, while super runs at
        // once without waiting for it.
        controller?.let { viewController ->
            viewController.launch {
                ActivityResultCoroutine(viewController, requestCode, resultCode, intent).run()
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // This runs only for configuration changes this activity handles itself instead of being
        // recreated, and it scrolls the WebView back to its origin before the framework handles
        // the change.
        controller?.let { it.webView.webView.scrollTo(0, 0) }
        super.onConfigurationChanged(newConfig)
    }
}
