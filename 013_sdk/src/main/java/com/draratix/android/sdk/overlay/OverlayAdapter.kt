/*
 * Carries out browser requests against an Android Context: opening the SDK's browser activity, a
 * Custom Tab, an external app, a share sheet or the calendar insert screen, plus link resolution
 * and toasts. Each action that needs context returns quietly while it is null. The presented flag,
 * set after a launch and cleared by release, makes both show methods refuse a second launch when
 * singleInstance is true. Hand-offs to other apps are reported through
 * bannerListener.onLeftApplication, and browser closing is forwarded to the same listener.
 */
package com.draratix.android.sdk.overlay

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.draratix.android.sdk.calendar.CalendarEventHandler
import com.draratix.android.sdk.banner.BannerAdapter
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.utility.ActivityUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.resolveLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class OverlayAdapter(
    var context: Context? = null,
    private val singleInstance: Boolean = false
) : BrowserCallbacks {
    private val calendarEventController = CalendarEventHandler()

    var bannerListener: BannerAdapter? = null

    /**
     * showPlatformBrowser sets this after launching; showDraraTixBrowser sets it on the adapter
     * held by the presenter's BrowserHolder.
     */
    var presented = false

    override fun release() {
        presented = false
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        val currentContext = context ?: return
        // The presentation manager is cast with as, so a manager of another type throws
        // ClassCastException here.
        val presentationMarker = DraraTixGlobals.controller?.getPresentationManager() ?: return

        if (singleInstance && presented) {
            DraraTixLog.d("DraraTixOverlayAdapter", "DraraTix Overlay already presented.")
            return
        }

        val presenterFactory = presentationMarker as PresenterFactory
        // A waiting presenter is taken out of the factory; otherwise a new one is created and registered
        var presenter = presenterFactory.presenters[viewModelIdentifier]
        // Example: the first call with id X creates and registers a presenter, a second call with
        // X takes it out and reuses it, and a third creates a new one.
        if (presenter != null) {
            presenterFactory.presenters.remove(viewModelIdentifier)
        } else {
            presenter = BrowserViewController(
                null,
                viewModelIdentifier,
                presenterFactory.jsEngine,
                presenterFactory.scope
            )
            presenterFactory.presenters[viewModelIdentifier] = presenter
        }
        // The URL is read before context and holder are attached and travels to the activity as
        // the baseAdId extra.
        val adId = presenter.viewModel.getUrl()
        presenter.context = currentContext
        presenter.adBanner = BrowserHolder(this)
        presenter.viewModel.notifyBrowserReady()

        val activityIntent = Intent(currentContext, DraraTixBrowserActivity::class.java)
        activityIntent.putExtra("baseAdId", adId)
        // NEW_TASK lets the activity start from any Context, not only an Activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            currentContext.startActivity(activityIntent)
            // onAdOpened and presented run only when startActivity does not throw; a failure is
            // just logged, though the presenter has already been prepared and notified.
            presenter.adBanner?.let { holder ->
                holder.browser.bannerListener?.let { banner ->
                    banner.bannerView.listener?.onAdOpened(banner.bannerView)
                }
                holder.browser.presented = true
            }
        } catch (exception: Exception) {
            DraraTixLog.d("DraraTixOverlayAdapter", "Could not launch activity")
        }
    }

    override fun showPlatformBrowser(url: String) {
        val currentContext = context ?: return

        if (singleInstance && presented) {
            DraraTixLog.d("DraraTixOverlayAdapter", "DraraTix Overlay already presented.")
            return
        }

        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()

        try {
            if (currentContext is Application) {
                // Required for launching outside of an activity context
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            customTabsIntent.launchUrl(currentContext, Uri.parse(url))
            bannerListener?.onLeftApplication()
            presented = true
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d(
                "DraraTixOverlayAdapter",
                "Could not find custom tab activity: ${e.localizedMessage}"
            )
        } catch (e: Exception) {
            DraraTixLog.d("DraraTixOverlayAdapter", "Could not launch custom tab: ${e.localizedMessage}")
        }
    }

    /**
     * Runs resolveLink on the IO dispatcher inside a suspend lambda started on the caller's
     * continuation; without context or a utility manager it returns Unit unresolved.
     */
    override fun resolveUrl(url: String, continuation: Continuation<Any?>): Any? = suspend resolve@{
        val currentContext = context ?: return@resolve
        val adSessionStore = DraraTixGlobals.controller?.getUtilityManager() ?: return@resolve
        withContext(Dispatchers.IO) {
            resolveLink(currentContext, adSessionStore, url)
        }
    }.startCoroutineUninterceptedOrReturn(continuation)

    override fun openOutsideApplication(url: String) {
        val currentContext = context ?: return

        // onLeftApplication fires only when openExternalUrl reports that something was launched.
        val launched = ActivityUtils.openExternalUrl(currentContext, url)
        if (launched) {
            bannerListener?.onLeftApplication()
        }
    }

    override fun openShareSheet(data: String) {
        val currentContext = context ?: return

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, data)
            type = "text/plain"
        }

        // A null title leaves the chooser with the system's default heading.
        val shareIntent = Intent.createChooser(sendIntent, null)
        if (currentContext !is Activity) {
            // Required for launching outside of an activity context
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Exceptions from startActivity are not caught here and propagate to the caller.
        currentContext.startActivity(shareIntent)
        bannerListener?.onLeftApplication()
    }

    override fun createCalendarEvent(data: String) {
        val currentContext = context ?: return

        try {
            val calendar = calendarEventController.parseEvent(data)
            val intent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
            for (key in calendar.keys) {
                // Long and Int values keep their types; anything else is cast to String, so a null
                // or other-typed value throws and lands in the generic catch.
                when (val value = calendar[key]) {
                    is Long -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    else -> intent.putExtra(key, value as String)
                }
            }
            // setFlags replaces any existing flags, leaving NEW_TASK as the only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            currentContext.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            DraraTixLog.d("CalendarEventController", "Calendar app not installed.")
            return
        } catch (exception: IllegalArgumentException) {
            DraraTixLog.d("CalendarEventController", "Invalid params for calendar event.")
            return
        } catch (exception: Exception) {
            DraraTixLog.d("CalendarEventController", "Error creating calendar event.")
            return
        }

        // Reached only when the calendar screen was started, because every catch branch returns
        // first.
        bannerListener?.onLeftApplication()
    }

    override fun storePicture(url: String) {
        // no-op
    }

    override fun showToast(resId: Int) {
        val currentContext = context ?: return
        // resId must name a string resource, or getString throws.
        Toast.makeText(currentContext, currentContext.getString(resId), Toast.LENGTH_SHORT).show()
    }

    /**
     * Only forwards the event; presented is not reset here, that happens in release.
     */
    override fun draraTixBrowserClosed() {
        bannerListener?.onBrowserClosed()
    }
}
