package com.draratix.android.sdk.overlay

import androidx.core.app.ActivityCompat
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

/*
 * What the browser's view model asks of its BrowserViewController through PresenterScopeBridge
 * (the native object the controller hands the view model). The bridge calls these on the main
 * thread.
 */

/** The scope the bridge's callbacks run in: the controller's own. */
internal val BrowserViewController.presenterScope: CoroutineScope
    get() = coroutineScope

internal fun BrowserViewController.createCalendarEvent(data: String) {
    launch(Dispatchers.Main) { CalendarEventCreator(this@createCalendarEvent, data)(this) }
}

internal fun BrowserViewController.openShareSheet(data: String) {
    launch(Dispatchers.Main) { ShareSheetOpener(this@openShareSheet, data)(this) }
}

internal fun BrowserViewController.openOutsideApplication(url: String) {
    launch(Dispatchers.Main) { ExternalUrlOpener(this@openOutsideApplication, url)(this) }
}

internal fun BrowserViewController.displayError(message: String) {
    launch(Dispatchers.Main) { DisplayErrorHandler(this@displayError, message)(this) }
}

/** Opens the image chooser; its result comes back through the activity's ImageCapturer. */
internal fun BrowserViewController.captureImage() {
    launch(Dispatchers.Main) { ImageCaptureStarter(this@captureImage)(this) }
}

internal fun BrowserViewController.storePicture(url: String) {
    activity?.storePicture(url)
}

internal fun BrowserViewController.showToast(messageId: Int) {
    activity?.showToast(messageId)
}

/**
 * A new title, or a change of the back/forward state, means the last navigation or share request
 * was answered: busy is cleared so the next one reaches the view model.
 */
internal fun BrowserViewController.setHeader(title: String) {
    DraraTixLog.d("DraraTixBrowserPresenter", "Updating title to ($title)")
    busy = false
    activity?.binding?.draratixBrowserHeader?.draratixBrowserTitle?.text = title
}

internal fun BrowserViewController.setBackButtonEnabled(enabled: Boolean) {
    busy = false
    activity?.binding?.draratixBrowserFooter?.draratixNavigateBack?.isEnabled = enabled
}

internal fun BrowserViewController.setForwardButtonEnabled(enabled: Boolean) {
    busy = false
    activity?.binding?.draratixBrowserFooter?.draratixNavigateForward?.isEnabled = enabled
}

/**
 * [permissions] is a JSON array of permission names; the result comes back through the activity's
 * onRequestPermissionsResult as a permissionResponse.
 */
internal fun BrowserViewController.permissionRequest(permissions: String, requestCode: Int) {
    val activity = activity ?: return
    val names = JSONArray(permissions).let { array -> Array(array.length()) { array.getString(it) } }
    ActivityCompat.requestPermissions(activity, names, requestCode)
}
