/*
 * Carries out overlay actions against a context that may be null; every action that needs the
 * context returns silently when it is missing. Actions open the SDK overlay through the
 * presentation factory, a Custom Tab, the share sheet, a calendar event or an outside URL, and can
 * save a photo. Each forwards the outcome to an optional OverlayListener. overlayPresented records
 * whether an overlay or Custom Tab is showing. When preventDuplicate is set, both browser actions
 * refuse to open while that flag is true.
 */
package com.draratix.android.sdk.overlay

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.draratix.android.sdk.calendar.CalendarEventHandler
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlValidator

internal class DefaultOverlayController(
    var context: Context? = null,
    val calendarEventController: CalendarEventHandler = CalendarEventHandler(),
    val preventDuplicate: Boolean = false
): OverlayActions {

    var listener: OverlayListener? = null

    /**
     * Set by setOverlayPresented, by the overlay's resume and pause callbacks, and by a successful
     * Custom Tab launch.
     */
    private var overlayPresented = false

    override fun setOverlayPresented(presented: Boolean) {
        overlayPresented = presented
    }

    /**
     * Returns without effect if the core component, its components, the presentation factory or
     * the presenter's session id is missing. The presenter is attached and given its event
     * listener before createWebView links a web view to the session, and is then hidden.
     */
    override fun showDraraTixBrowser(placementName: String, baseAdId: String) {
        val ctx = context ?: return
        CoreHolder.instance.coreComponent?.components?.presentationFactory?.let { presentationFactory ->
            if(preventDuplicate && overlayPresented) {
                DraraTixLog.d("DraraTix Overlay already presented.")
                return
            }

            val overlayPresenter = presentationFactory.createOverlay(null, placementName, baseAdId)
            val overlaySessionId = overlayPresenter.sessionId ?: return

            overlayPresenter.attach(ctx)

            overlayPresenter.setEventListener(object: OverlayEventListener {
                // Resume and pause flip overlayPresented, so the duplicate guard follows the
                // overlay's real visibility.
                override fun onOverlayResumed() {
                    listener?.onDraraTixBrowserPresented()
                    overlayPresented = true
                }
                override fun onOverlayPaused() {
                    listener?.onDraraTixBrowserClosed()
                    overlayPresented = false
                }
                override fun onOutsideAppPresented() {
                    listener?.onOutsideAppPresented()
                }

            })
            presentationFactory.createWebView(ctx,
                placementName,
                overlaySessionId
            )
            overlayPresenter.hide()
        }
    }

    override fun showPlatformBrowser(url: String) {
        val ctx = context ?: return

        if(preventDuplicate && overlayPresented) {
            DraraTixLog.d("DraraTix Overlay already presented.")
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().build()
        try {
            // An Application context has no activity task, so starting the Custom Tab from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (ctx is Application) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            customTabsIntent.launchUrl(ctx, Uri.parse(url))
            listener?.onOutsideAppPresented()
            // Set only after launchUrl returns; a failed launch is logged and leaves both the flag
            // and the listener untouched.
            overlayPresented = true
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Could not find custom tab activity: ${e.localizedMessage}")
        } catch (e: Exception) {
            DraraTixLog.d("Could not launch custom tab: ${e.localizedMessage}")
        }
    }

    override fun openOutsideApplication(url: String) {
        context?.let { ctx ->
            if (UrlValidator.canOpenUrl(ctx, url)) {
                listener?.onOutsideAppPresented()
            }
        }
    }

    override fun openShareSheet(data: String) {
        context?.let { ctx ->
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data)
                type = "text/plain"
            }

            // The chooser has no title; the listener is notified after startActivity returns, so
            // an exception from it skips the notification.
            ctx.startActivity(Intent.createChooser(sendIntent, null))
            listener?.onOutsideAppPresented()
        }
    }

    override fun createCalendarEvent(data: String) {
        context?.let { ctx ->
            if (calendarEventController.createEvent(data, ctx)) {
                listener?.onOutsideAppPresented()
            }
        }
    }

    override suspend fun savePhoto(url: String) {
        // Does nothing when the core component or its image saver is missing.
        context?.let { ctx ->
            CoreHolder.instance.coreComponent?.components?.imageSaver?.let { imageSaver ->
                imageSaver.saveImage(url, ctx)
            }
        }
    }

    override fun draraTixBrowserClosed(){
        // Notifies the listener only; overlayPresented is left as it is.
        listener?.onDraraTixBrowserClosed()
    }

    interface OverlayListener {
        fun onOutsideAppPresented()

        fun onDraraTixBrowserPresented()

        fun onDraraTixBrowserClosed()
    }
}
