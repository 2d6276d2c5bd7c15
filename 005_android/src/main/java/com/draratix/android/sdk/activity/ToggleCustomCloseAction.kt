/*
 * Adds or removes an invisible close tap area in the controller's root layout and keeps Open
 * Measurement informed of it. When enabled, a blank view with the custom close id is placed at the
 * top right and registered as a friendly obstruction whose purpose is closing the ad. When
 * disabled, the same id is looked up, the view is removed and its obstruction registration is
 * dropped. Taps on the area go to the presenter through the companion function.
 */
package com.draratix.android.sdk.activity

import android.content.ContextWrapper
import android.view.View
import android.widget.RelativeLayout
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose

/**
 * enabled picks between adding and removing; the controller supplies the activity, root layout,
 * presenter and Open Measurement controller.
 */
internal class ToggleCustomCloseAction(
    private val enabled: Boolean,
    private val controller: DraraTixBaseViewController
) {

    suspend fun execute() {
        if (enabled) {
            // Adding is idempotent: an existing view with this id means a second view and a second
            // obstruction registration are skipped.
            if (controller.rootLayout().findViewById<View>(R.id.draratix_custom_close) != null) {
                DraraTixLog.d("DraraTixBaseViewController", "Custom close already enabled.")
                return
            }

            // The view draws nothing; its size is 1 dp by 1 dp, converted to pixels using the
            // activity's base context.
            val customCloseView = View(controller.activity)
            customCloseView.id = R.id.draratix_custom_close
            customCloseView.setOnClickListener { onCustomCloseClicked(controller, it) }
            val layoutParams = RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(1, (controller.activity as ContextWrapper).baseContext),
                DisplayUtils.dpToPx(1, (controller.activity as ContextWrapper).baseContext)
            )
            // Anchors the view to the top right of the RelativeLayout, inset 15 dp from the top
            // and right edges; the margins use the activity itself as context.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layoutParams.setMargins(
                0,
                DisplayUtils.dpToPx(15, controller.activity),
                DisplayUtils.dpToPx(15, controller.activity),
                0
            )
            // The view is attached to the layout before it is registered with Open Measurement.
            controller.rootLayout().addView(customCloseView, layoutParams)
            // The close view is registered with Open Measurement as a friendly obstruction.
            controller.omController?.run {
                // The inner catch logs failures from addFriendlyObstruction under one tag, and the
                // outer catch logs others from this block under another; in both cases the view
                // stays in the layout.
                try {
                    jsSession?.run {
                        try {
                            adSession?.addFriendlyObstruction(
                                customCloseView,
                                FriendlyObstructionPurpose.CLOSE_AD,
                                null
                            )
                        } catch (e: IllegalArgumentException) {
                            DraraTixLog.e(
                                "OpenMeasurementAdSession",
                                "Error registering obstruction with error msg - " + e.localizedMessage
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e(
                        "OpenMeasurementController",
                        "Error registering obstruction with error msg - " + e.localizedMessage
                    )
                }
            }
        } else {
            // Removal looks the view up by the same id; if none is found, neither the layout nor
            // Open Measurement is touched.
            val customCloseView = controller.rootLayout().findViewById<View>(R.id.draratix_custom_close)
            customCloseView?.let { view ->
                controller.rootLayout().removeView(view)
                controller.omController?.run {
                    try {
                        jsSession?.run {
                            try {
                                adSession?.removeFriendlyObstruction(view)
                            } catch (e: IllegalArgumentException) {
                                DraraTixLog.e(
                                    "OpenMeasurementAdSession",
                                    "Error removing registered obstruction with error msg - " + e.localizedMessage
                                )
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        DraraTixLog.e(
                            "OpenMeasurementController",
                            "Error removing registered obstruction with error msg - " + e.localizedMessage
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Forwards a tap on the close area to the controller's presenter.
         */
        fun onCustomCloseClicked(controller: DraraTixBaseViewController, view: View) {
            controller.presenter.onCustomCloseClicked()
        }
    }
}
