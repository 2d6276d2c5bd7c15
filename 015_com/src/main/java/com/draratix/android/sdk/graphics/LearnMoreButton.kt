/*
 * Provides a learn-more control: a relative layout that starts invisible and not clickable and
 * holds one white, single-line text label on a rounded, translucent black background. The label is
 * built and added during construction, so the thread check in createLabel runs on whichever thread
 * creates the view.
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

class LearnMoreButton(context: Context, val assert: ThreadAssert) : RelativeLayout(context) {

    init {
        tag = LearnMoreButton::class.java.simpleName
        id = R.id.draratix_learn_more_button
        visibility = View.INVISIBLE
        isClickable = false
        addView(createLabel())
    }

    @TargetApi(16)
    fun createLabel(): TextView {
        // The thread check runs before any TextView is created. Because the init block calls this
        // method, constructing the button also passes through this check.
        assert.runningOnMainThread()

        return TextView(context).apply {
            text = context.getString(R.string.draratix_learn_more)
            setSingleLine()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, context).toFloat())
            gravity = Gravity.CENTER
            setPadding(
                DisplayUtils.dpToPx(12, context),
                DisplayUtils.dpToPx(8, context),
                DisplayUtils.dpToPx(12, context),
                DisplayUtils.dpToPx(8, context)
            )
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
