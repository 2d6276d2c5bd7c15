/*
 * Turns each BannerEventSender call into a named event with a string-keyed map of its arguments,
 * published through one PresentationController. The event name it reports is that controller's
 * presentationId. Scope attachment and teardown go straight to the same controller.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.presentation.PresentationController
import kotlinx.coroutines.CoroutineScope

internal class BannerEventBridge(
	private val eventPublisher: PresentationController
) : BannerEventSender {
	override fun getEventName(): String {
		return eventPublisher.presentationId
	}

	override fun attachScope(nativeObject: Any) {
		// The caller must pass a CoroutineScope, because any other object makes this cast throw
		// ClassCastException.
		eventPublisher.attachScope(nativeObject as CoroutineScope)

	}

	override fun destroy() {
		eventPublisher.destroy()
	}

	override fun sendLoadAd(
		definedSize: DraraTixBannerSize,
		actualWidth: Float,
		actualHeight: Float,
		bidResponse: String?
	) {
		// The measured size is nested under "actualSize", beside the map form of the defined size.
		// A null bidResponse is still published, as a null value under its key.
		eventPublisher.publishEvent(
			"loadAd", mapOf(
				"definedSize" to definedSize.toMap(),
				"actualSize" to mapOf(
					"width" to actualWidth,
					"height" to actualHeight
				),
				"bidResponse" to bidResponse
			))
	}

	override fun sendContainerVisibility(containerVisibility: Int) {
		// "visible" is true only when the value is exactly 0. For example, 0 gives true, while 4
		// or 8 gives false.
		eventPublisher.publishEvent(
			"containerVisibleChange",
			mapOf(
				"visible" to (containerVisibility == 0)
			))
	}

	override fun sendVisibleEvent(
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
	) {
		// The flags passed as atLeastNinetyFive and atLeastFifty are published under the keys
		// "fullyVisible" and "partiallyVisible", so receivers must read those names.
		eventPublisher.publishEvent(
			"onVisibleEvent",
			mapOf(
				"isShown" to isShown,
				"visibleHeight" to visibleHeight,
				"visibleWidth" to visibleWidth,
				"actualHeight" to actualHeight,
				"actualWidth" to actualWidth,
				"fullyVisible" to atLeastNinetyFive,
				"partiallyVisible" to atLeastFifty,
				"fullyOffscreen" to fullyOffscreen,
				"onScreenX" to onScreenX,
				"onScreenY" to onScreenY,
				"alpha" to alpha,
				"parentAlphaPassesThreshold" to parentAlphaPassesThreshold
			))
	}

	override fun sendParentViewChange(hasParent: Boolean) {
		eventPublisher.publishEvent(
			"onParentViewChangeEvent",
			mapOf(
				"parentView" to hasParent
			))
	}

	override fun sendContainerSize(width: Float, height: Float) {
		eventPublisher.publishEvent(
			"containerSizeChange",
			mapOf(
				"width" to width,
				"height" to height
			))
	}

}
