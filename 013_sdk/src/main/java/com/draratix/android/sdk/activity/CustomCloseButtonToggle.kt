package com.draratix.android.sdk.activity

import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.AnyThread
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose

/**
 * Coroutine responsible for turning on/off custom close button.
 * If enabled == true, then a transparent view that closes the ad when clicked is added to the top right of the layout.
 * If enabled == false, then the custom close view will be removed.
 *
 * @property enabled whether or not to enable custom close button.
 * @property controller view controller whose layout holds the custom close view
 */
internal class CustomCloseButtonToggle(private val enabled: Boolean, private val controller: DraraTixBaseViewController) {

  companion object {
    private var TAG = "DraraTixBaseViewController"

    private fun onCustomCloseClick(controller: DraraTixBaseViewController, v: View) {
      controller.fullScreenConnector.onCloseTapped()
    }
  }

  /**
   * Attempts to turn on or off custom close button.
   */
  @AnyThread
  suspend operator fun invoke() {
    if (enabled) {
      // Enabling twice is a no-op, so at most one custom close view exists in the layout.
      if (controller.layout.findViewById<View>(R.id.draratix_custom_close) != null) {
        DraraTixLog.d(TAG, "Custom close already enabled.")
        return
      }

      // The view has no drawable or background, so it is an invisible tap target.
      val customClose: View = View(controller.activity).apply {
        id = R.id.draratix_custom_close
        setOnClickListener { v -> onCustomCloseClick(controller, v) }
      }
      // Both sides are 1dp, so the target is only a tiny square near the top right corner.
      val containerWidth = DisplayUtils.dpToPx(1, controller.activity.baseContext)
      val containerHeight = DisplayUtils.dpToPx(1, controller.activity.baseContext)
      val buttonParams = RelativeLayout.LayoutParams(containerWidth, containerHeight)
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
      // Insets the view 15dp from the top and right edges of the parent.
      buttonParams.setMargins(0, DisplayUtils.dpToPx(15, controller.activity), DisplayUtils.dpToPx(15, controller.activity), 0)
      controller.layout.addView(customClose, buttonParams)
      // Registered as a close-ad friendly obstruction so the overlay is not counted against
      // viewability.
      controller.omTracker?.addFriendlyObstructionsToAdSession(customClose, FriendlyObstructionPurpose.CLOSE_AD)
    } else {
      // Disabling when no view is present does nothing, so the call is safe to repeat.
      val customClose = controller.layout.findViewById<View>(R.id.draratix_custom_close)
      if (customClose != null) {
        controller.layout.removeView(customClose)
        // Removes the obstruction from the ad session after taking the view out of the layout.
        controller.omTracker?.removeFriendlyObstructionFromAdSession(customClose)
      }
    }
  }
}
