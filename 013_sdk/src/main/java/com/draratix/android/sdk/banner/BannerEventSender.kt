package com.draratix.android.sdk.banner

/**
 * What the banner tells its view model in the script: the view model's id, the native object the
 * script calls the banner through, and the banner's events (load, container size and visibility,
 * parent view, visible area). Destroy removes the view model.
 */
internal interface BannerEventSender {
	fun getEventName(): String

	fun attachScope(nativeObject: Any)

	fun destroy()

	fun sendLoadAd(
		definedSize: DraraTixBannerSize,
		actualWidth: Float,
		actualHeight: Float,
		bidResponse: String?
	)

	fun sendContainerVisibility(containerVisibility: Int)

	fun sendVisibleEvent(
		isShown: Boolean,
		visibleHeight: Int,
		visibleWidth: Int,
		actualHeight: Int,
		actualWidth: Int,
		atLeastNinetyFive: Boolean,
		atLeastFifty: Boolean,
		fullyOffscreen: Boolean,
		onScreenX: Int,
		onScreenY: Int,
		alpha: Float,
		parentAlphaPassesThreshold: Boolean
	)

	fun sendParentViewChange(hasParent: Boolean)

	fun sendContainerSize(width: Float, height: Float)
}
