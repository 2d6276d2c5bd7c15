/*
 * Shows the skip countdown label for a video in a container that starts invisible and not
 * clickable. Its setVisibility override can force the view visible near the skip offset, depending
 * on the elapsed-time and touch-duration fields. performClick clears the touch duration, so that
 * forcing stops after a click. A listener interface carries hidden, visible and skip-clicked
 * events to the owner.
 */
package com.draratix.android.sdk.graphics

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Locale

class SkipController(context: Context, private val skipOffsetMs: Int, private val threadAssert: ThreadAssert) : RelativeLayout(context) {

    private val secondsFormat = SimpleDateFormat("ss", Locale.US)
    private val skipLabel = createSkipLabel()

    private var currentTime = 0
    private var touchDurationMs = 0
    private var listener: SkipControllerListener? = null
    var alreadyHiddenAfterThreeSeconds = false
    var skipOffsetReached = false
    var visibleWhenSkipOffsetReached = false

    interface SkipControllerListener {
        fun onHidden()
        fun onVisible()
        fun onSkipClicked()
    }

    init {
        tag = SkipController::class.java.simpleName
        id = R.id.draratix_skip_controller
        visibility = View.INVISIBLE
        isClickable = false
        addView(skipLabel)
    }

    override fun setVisibility(visibility: Int) {
        val diff = currentTime - skipOffsetMs

        // Forces VISIBLE, whatever was requested, when the time lies from 999 ms before to 2999 ms
        // after the skip offset and a touch lasted at least 1000 ms. For example, with
        // skipOffsetMs 5000 and currentTime 4500, diff is -500, so a 1200 ms touch keeps the view
        // shown.
        if (diff in -999..2999 && touchDurationMs >= 1000) {
            super.setVisibility(View.VISIBLE)
        } else {
            super.setVisibility(visibility)
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener(listener)

        // Attaching a listener makes a view clickable, so this resets it. Clicks reach the
        // listener only after something sets isClickable back to true.
        isClickable = false
    }

    fun setSkipControllerListener(skipControllerListener: SkipControllerListener) {
        listener = skipControllerListener
    }

    override fun performClick(): Boolean {
        touchDurationMs = 0
        return super.performClick()
    }

    @TargetApi(16)
    fun createSkipLabel(): TextView {
        threadAssert.runningOnMainThread()

        return TextView(context).apply {
            tag = SkipController::class.java.simpleName
            // The 30 fills the placeholder in the skip-in string resource. The fixed 80dp width
            // below keeps the label from resizing when that text changes.
            text = context.getString(R.string.draratix_skip_in, 30)
            setSingleLine()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, context).toFloat())
            width = DisplayUtils.dpToPx(80, context)
            gravity = Gravity.CENTER
            setPadding(0, DisplayUtils.dpToPx(8, context), 0, DisplayUtils.dpToPx(8, context))
            val backgroundDrawable = GradientDrawable()
            backgroundDrawable.apply {
                cornerRadius = 12F
                setColor(Color.BLACK)
                alpha = 180
            }
            background = backgroundDrawable
        }
    }
}
