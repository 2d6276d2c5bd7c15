/*
 * Forwards banner callbacks to a weakly held presenter, launching each one as a coroutine in the
 * supplied scope so every method returns without waiting for the work. Most methods just call the
 * presenter method of the same name, if the presenter still exists. storePicture and the two
 * browser methods switch to Dispatchers.Main explicitly. Visibility tracking runs a polling loop
 * whose job is stored on the view's tracker, so start and stop share that field. startOMSession
 * builds and starts an OMID HTML display session over the banner's web view and reports it as
 * loaded with an impression.
 */
package com.draratix.android.sdk.banner

import android.graphics.Rect
import android.view.View
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.om.OmAdEventsHolder
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.AdEvents
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
import com.iab.omid.library.jungroup.adsession.AdSessionContext
import com.iab.omid.library.jungroup.adsession.CreativeType
import com.iab.omid.library.jungroup.adsession.ImpressionType
import com.iab.omid.library.jungroup.adsession.Owner
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The [BannerNativeInterface] implementation
 *
 * @param bannerPresenter the BannerPresenterImpl presenting the banner
 * @param scope the coroutine scope to launch coroutines in
 */
class BannerNativeInterfaceImpl(bannerPresenter: BannerPresenterImpl, val scope: CoroutineScope) : BannerNativeInterface,
    CoroutineScope by scope {

    /**
     * Holding the presenter weakly means this object does not keep it alive. Once it is collected,
     * get() returns null and every forwarded call silently does nothing.
     */
    internal val bannerViewRef = WeakReference(bannerPresenter)

    override fun loadAdSuccess() {
        launch {
            bannerViewRef.get()?.loadAdSuccess()
        }
    }

    override fun loadAdFailed(error: String) {
        launch {
            bannerViewRef.get()?.loadAdFailed(error)
        }
    }

    override fun onAdClicked() {
        launch {
            bannerViewRef.get()?.onAdClicked()
        }
    }

    override fun storePicture(url: String) {
        launch {
            // The presenter call runs on the main dispatcher whatever dispatcher the scope uses.
            // showDraraTixBrowser and showPlatformBrowser follow the same pattern.
            bannerViewRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.storePicture(url)
                }
            }
        }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            bannerViewRef.get()?.createCalendarEvent(data)
        }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            bannerViewRef.get()?.openOutsideApplication(url)
        }
    }

    override fun startVisibilityTracking(intervalMs: Long, visibilityThreshold: Int) {
        launch {
            bannerViewRef.get()?.viewHolder?.view?.let { view ->
                val tracker = view.visibilityTracker as VisibilityTracker
                val listener = view._visibilityChangedListener
                // A stored job means a loop is already running. A repeated start only logs, and
                // the new interval and threshold are ignored until stopVisibilityTracking clears
                // the job.
                if (tracker.trackingJob != null) {
                    DraraTixLog.d("ViewVisibilityTracker", "Tracking job already started on view ${view.hashCode()}")
                } else {
                    DraraTixLog.d("ViewVisibilityTracker", "tracking starting on view ${view.hashCode()}")
                    // The loop is launched in the tracker's own scope rather than in this object's
                    // scope, so it keeps running until its job is cancelled or that scope ends.
                    tracker.trackingJob = tracker.launch {
                        while (true) {
                            val rect = Rect()
                            view.getGlobalVisibleRect(rect)
                            val visibleWidth = rect.right - rect.left
                            val visibleHeight = rect.bottom - rect.top
                            val measuredHeight = view.measuredHeight
                            val measuredWidth = view.measuredWidth
                            // All three flags use height only; width is reported but never
                            // classified. With measuredHeight 250: visibleHeight 250 is fully
                            // visible, 100 is partially visible, and 0 is not visible.
                            val fullyVisible = visibleHeight == measuredHeight
                            val partiallyVisible = visibleHeight in 1 until measuredHeight
                            val notVisible = visibleHeight < measuredHeight && visibleHeight <= 0
                            val location = IntArray(2)
                            view.getLocationOnScreen(location)
                            val shown = view.isShown
                            val alpha = view.alpha

                            // Every ancestor view must be at least as opaque as the threshold (in percent)
                            var parentsVisible = true
                            var parent = view.parent
                            // The walk climbs through View ancestors and ends at the first parent
                            // that is null or not a View.
                            while (parent is View) {
                                // Alpha is scaled to a percent and truncated. With threshold 50,
                                // an ancestor alpha of 0.499 gives 49, which fails the check.
                                if ((parent.alpha * 100.0f).toInt() < visibilityThreshold) {
                                    parentsVisible = false
                                    break
                                }
                                parent = (parent as View).parent
                            }

                            // Each sample is pushed to the view's listener on every tick, whether
                            // or not anything changed since the last one.
                            listener.onVisibilityChanged(
                                shown,
                                visibleHeight,
                                visibleWidth,
                                measuredHeight,
                                measuredWidth,
                                fullyVisible,
                                partiallyVisible,
                                notVisible,
                                location[0],
                                location[1],
                                alpha,
                                parentsVisible
                            )
                            // The loop pauses between samples here, and cancelling the job takes
                            // effect at this suspension point.
                            delay(intervalMs)
                        }
                    }
                }
            }
        }
    }

    override fun stopVisibilityTracking() {
        launch {
            bannerViewRef.get()?.viewHolder?.view?.let { view ->
                val tracker = view.visibilityTracker as VisibilityTracker
                // Setting the field back to null lets a later startVisibilityTracking launch a new
                // loop. If nothing is tracking, the call does nothing.
                tracker.trackingJob?.let { job ->
                    job.cancel()
                    tracker.trackingJob = null
                }
            }
        }
    }

    override fun startOMSession() {
        launch {
            bannerViewRef.get()?.viewHolder?.let { holder ->
                DraraTixLog.d("DraraTixBannerView", "startOMSession ")
                holder.view.apply {
                    // omSession ends up null if the controller, its application module or the OM
                    // manager is missing, and the whole session setup below is then skipped.
                    omSession = DraraTixGlobals.controller?.applicationModule?.omManager?.let { omManager ->
                        OmAdEventsHolder(omManager.partner)
                    }

                    omSession?.let { omAdEventsHolder ->
                        val webViewStr = webView.webView
                        val adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                            omAdEventsHolder.partner, webViewStr, "", ""
                        )
                        // The configuration declares an HTML display creative with a one-pixel
                        // impression type, impression events owned by native code, and no media
                        // events owner.
                        omAdEventsHolder.adSession =
                            AdSession.createAdSession(
                                AdSessionConfiguration.createAdSessionConfiguration(
                                    CreativeType.HTML_DISPLAY,
                                    ImpressionType.ONE_PIXEL,
                                    Owner.NATIVE,
                                    Owner.NONE,
                                    false
                                ),
                                adSessionContext
                            )
                        omAdEventsHolder.adSession?.apply {
                            // The web view is registered with the session before start() is called
                            // on the next line.
                            registerAdView(webViewStr)
                        }
                        omAdEventsHolder.adSession?.start()

                        // Events are created from the stored session, then the impression and
                        // loaded events are sent in that order immediately after the session
                        // starts.
                        omAdEventsHolder.adEvents = AdEvents.createAdEvents(omAdEventsHolder.adSession)
                        omAdEventsHolder.adEvents?.impressionOccurred()
                        omAdEventsHolder.adEvents?.loaded()
                    }
                }
            }
        }
    }

    override fun finishOMSession() {
        launch {
            bannerViewRef.get()?.finishOMSession()
        }
    }

    override fun adImpression() {
        launch {
            bannerViewRef.get()?.adImpression()
        }
    }

    override fun draraTixBrowserClosed() {
        launch {
            bannerViewRef.get()?.draraTixBrowserClosed()
        }
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch {
            bannerViewRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.showDraraTixBrowser(viewModelIdentifier)
                }
            }
        }
    }

    override fun showPlatformBrowser(url: String) {
        launch {
            bannerViewRef.get()?.let { presenter ->
                withContext(Dispatchers.Main) {
                    presenter.showPlatformBrowser(url)
                }
            }
        }
    }
}
