package com.draratix.android.sdk.banner

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog

class PlacementFailedHandler(
	private val presenter: BannerPresenter,
	private val errorName: String
) {
	fun run() {
		val error = try {
			// A name that matches no DraraTixErrors constant falls back to UNKNOWN instead of
			// throwing.
			DraraTixErrors.valueOf(errorName)
		} catch (e: IllegalArgumentException) {
			DraraTixErrors.UNKNOWN
		}
		presenter.overlay?.let { assetView ->
			DraraTixLog.e("DraraTixBannerView", "Placement failed to load with error $error")
			// The result callback receives false once and is then cleared, so a second failure
			// invokes nothing.
			assetView.bannerView.result?.invoke(false)
			assetView.bannerView.result = null
		}
	}
}
