/*
 * Receives BannerNativeInterface calls and runs each one as a coroutine launched on the supplied
 * scope, whose context this class reuses as its own. The presenter is held only weakly, so most
 * calls first look it up and quietly stop if it has been collected. Presenter-based work then
 * switches to Dispatchers.Main and goes to small handler classes such as PlacementFailedHandler.
 * Visibility tracking and the Open Measurement session act on the banner view of the presenter's
 * overlay.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.AdEvents
import com.iab.omid.library.jungroup.adsession.AdSession
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration
import com.iab.omid.library.jungroup.adsession.AdSessionContext
import com.iab.omid.library.jungroup.adsession.CreativeType
import com.iab.omid.library.jungroup.adsession.ImpressionType
import com.iab.omid.library.jungroup.adsession.Owner
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dispatches banner native interface calls to the presenter on the given scope.
 */
internal class BannerNativeBridge(
	presenter: BannerPresenter,
	private val scope: CoroutineScope
) : BannerNativeInterface, CoroutineScope {

	/**
	 * Because the context is delegated, every launch below runs under the given scope's job, and
	 * cancelling that scope cancels any pending calls.
	 */
	override val coroutineContext: CoroutineContext
		get() = scope.coroutineContext

	/**
	 * A weak reference keeps this bridge from holding the presenter alive, and get() returns null
	 * once it is collected.
	 */
	internal val presenterRef = WeakReference(presenter)

	override fun loadAdSuccess() {
		launch {
			bannerDestroyer()
		}
	}

	override fun loadAdFailed(error: String) {
		launch {
			// return@launch ends only this coroutine, not the interface call, which has already
			// returned.
			val presenter = presenterRef.get() ?: return@launch
			withContext(Dispatchers.Main) {
				PlacementFailedHandler(presenter, error).run()
			}
		}
	}

	override fun onAdClicked() {
		launch {
			bannerStopper()
		}
	}

	override fun storePicture(url: String) {
		launch {
			val presenter = presenterRef.get() ?: return@launch
			withContext(Dispatchers.Main) {
				adClickJob(presenter, url)
			}
		}
	}

	override fun createCalendarEvent(data: String) {
		launch {
			val presenter = presenterRef.get() ?: return@launch
			withContext(Dispatchers.Main) {
				CalendarEventClickHandler(presenter, data).run()
			}
		}
	}

	override fun openOutsideApplication(data: String) {
		launch {
			adClickHandler(data)
		}
	}

	override fun startVisibilityTracking(delay: Long, minPercentViewed: Int) {
		launch {
			// The call is skipped when there is no presenter or overlay. The tracker is then cast
			// to BannerCoroutineScope, which throws if it is any other type.
			val overlay = presenterRef.get()?.overlay ?: return@launch
			(overlay.bannerView.visibilityTracker as BannerCoroutineScope).launchVisibilityJob(
				view = overlay.bannerView,
				vcl = overlay.bannerView._visibilityChangedListener,
				minPercentViewed = minPercentViewed,
				delay = delay
			)
		}
	}

	override fun stopVisibilityTracking() {
		launch {
			val overlay = presenterRef.get()?.overlay ?: return@launch
			(overlay.bannerView.visibilityTracker as BannerCoroutineScope).cancelJob()
		}
	}

	override fun startOMSession() {
		launch {
			val overlay = presenterRef.get()?.overlay ?: return@launch
			DraraTixLog.d("DraraTixBannerView", "startOMSession ")
			val view = overlay.bannerView
			// omSession becomes null when there is no controller, application module or open
			// measurement object, and then the apply block below is skipped.
			view.omSession = DraraTixGlobals.controller?.applicationModule?.getOpenMeasurement()?.let {
				OmSession(it.partner)
			}
			val omSession = view.omSession
			omSession?.apply {
				val webView = view.webView.webView
				val context = AdSessionContext.createHtmlAdSessionContext(
					partner,
					webView,
					"",
					""
				)
				// The session is set up for HTML display with one-pixel impressions, impression
				// ownership on the native side and no media-events owner.
				val config = AdSessionConfiguration.createAdSessionConfiguration(
					CreativeType.HTML_DISPLAY,
					ImpressionType.ONE_PIXEL,
					Owner.NATIVE,
					Owner.NONE,
					false
				)
				// Inside apply, adSession and adEvents are the OmSession's own properties. The
				// view is registered and the session started before AdEvents is created from it,
				// and the impression and loaded signals are then sent at once, in that order.
				adSession = AdSession.createAdSession(
					config,
					context
				)
				adSession?.registerAdView(webView)
				adSession?.start()
				adEvents = AdEvents.createAdEvents(adSession)
				adEvents?.impressionOccurred()
				adEvents?.loaded()
			}
		}
	}

	override fun finishOMSession() {
		launch {
			omSessionFinisher()
		}
	}

	override fun adImpression() {
		launch {
			impressionNotifier()
		}
	}

	override fun draraTixBrowserClosed() {
		launch {
			val presenter = presenterRef.get() ?: return@launch
			withContext(Dispatchers.Main) {
				BrowserClosedHandler(presenter).run()
			}
		}
	}

	override fun showDraraTixBrowser(viewModelIdentifier: String) {
		launch {
			bannerMessageSender(viewModelIdentifier)
		}
	}

	override fun showPlatformBrowser(url: String) {
		launch {
			val presenter = presenterRef.get() ?: return@launch
			withContext(Dispatchers.Main) {
				showPlatformBrowserJob(presenter, url)
			}
		}
	}
}
