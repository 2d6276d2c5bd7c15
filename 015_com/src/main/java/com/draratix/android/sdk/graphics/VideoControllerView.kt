/*
 * Draws a rounded, translucent black bar that holds the close button, a logo and a countdown text
 * in three horizontal slots: left, centered and right. The constructor flag picks whether the logo
 * or the close button takes the left slot; when the logo does, the close button sits hidden in the
 * middle slot. setCloseButtonVisible later rearranges the same views by giving them fresh layout
 * params. The companion's createLayoutParams sizes the whole bar and places it at the bottom
 * center of its parent.
 */
package com.draratix.android.sdk.graphics

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@TargetApi(16)
class VideoControllerView(context: Context, closeButtonOnLeft: Boolean) : RelativeLayout(context) {

    /**
     * GMT keeps a millisecond duration formatted as mm:ss free of any local time zone offset.
     */
    private val timeFormat = SimpleDateFormat("mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * These views are built in property initializers, which run before init, so the init block can
     * add them straight away.
     */
    private val closeButton = CloseButton(context)
    private val logoView = createLogoView()
    private val countdownView = createCountdownView()

    init {
        id = R.id.draratix_video_controller_root_view
        tag = VideoControllerView::class.java.simpleName
        layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.run {
            cornerRadius = 12F
            setColor(Color.BLACK)
            alpha = 180
        }
        background = backgroundDrawable

        // The countdown is always on the right. In the false branch the close button still
        // occupies the middle slot while invisible, since INVISIBLE keeps a view's layout space.
        when (closeButtonOnLeft) {
            false -> {
                addView(logoView, getLayoutParamsForLeftHorizontal())
                addView(closeButton, getLayoutParamsForMiddleHorizontal())
                addView(countdownView, getLayoutParamsForRightHorizontal())
                closeButton.visibility = View.INVISIBLE
            }
            true -> {
                addView(closeButton, getLayoutParamsForLeftHorizontal())
                addView(logoView, getLayoutParamsForMiddleHorizontal())
                addView(countdownView, getLayoutParamsForRightHorizontal())
            }
        }
    }

    /**
     * Each slot helper returns a new params object on every call, so no two views share one. The
     * left and right slots get a 12dp outer margin, and every slot gets 8dp above and below, which
     * sets the bar's height around its tallest child.
     */
    private fun getLayoutParamsForLeftHorizontal(): ViewGroup.LayoutParams {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_VERTICAL)
        params.addRule(ALIGN_PARENT_LEFT)
        params.setMargins(
            DisplayUtils.dpToPx(12, context),
            DisplayUtils.dpToPx(8, context),
            0,
            DisplayUtils.dpToPx(8, context)
        )
        return params
    }

    private fun getLayoutParamsForMiddleHorizontal(): ViewGroup.LayoutParams {
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_VERTICAL)
        params.addRule(CENTER_HORIZONTAL)
        params.setMargins(
            0,
            DisplayUtils.dpToPx(8, context),
            0,
            DisplayUtils.dpToPx(8, context)
        )
        return params
    }

    private fun getLayoutParamsForRightHorizontal(): RelativeLayout.LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_VERTICAL)
            addRule(ALIGN_PARENT_RIGHT)
            setMargins(
                0,
                DisplayUtils.dpToPx(8, context),
                DisplayUtils.dpToPx(12, context),
                DisplayUtils.dpToPx(8, context)
            )
        }
    }

    fun setCloseButtonOnClickListener(listener: (View) -> Unit) {
        closeButton.setOnClickListener { view -> listener.invoke(view) }
    }

    fun setCloseButtonVisible(visible: Boolean) {
        when (visible) {
            true -> {
                // Show close button
                logoView.layoutParams = getLayoutParamsForMiddleHorizontal()
                countdownView.layoutParams = getLayoutParamsForRightHorizontal()
                closeButton.visibility = View.VISIBLE
                closeButton.layoutParams = getLayoutParamsForLeftHorizontal()
            }
            // The close button keeps its earlier params when hidden, so it still occupies its last
            // slot. After a true call, that is the left slot, which the logo now shares.
            false -> {
                closeButton.visibility = View.INVISIBLE
                logoView.layoutParams = getLayoutParamsForLeftHorizontal()
                countdownView.layoutParams = getLayoutParamsForRightHorizontal()
            }
        }
    }

    fun createLogoView(): ImageView {
        return ImageView(context).apply {
            setImageResource(R.drawable.draratix_video_logo)
            id = R.id.draratix_video_controller_logo_imageview
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            adjustViewBounds = true
        }
    }

    fun createCountdownView(): TextView {
        return TextView(context).apply {
            id = R.id.draratix_video_controller_countdown_view
            text = context.getString(R.string.draratix_count_down_default)
            setSingleLine()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, context).toFloat())
        }
    }

    companion object LayoutParamsFactory {
        fun createLayoutParams(context: Context): LayoutParams {
            val width: Int
            val margin: Int
            val marginBottom: Int

            // For example, with widthPixels 1080 and dpToPx(34) returning 68, the threshold is 68
            // + 270 + 68 = 406. Since 1080 exceeds it, the first branch gives a width of
            // dpToPx(270), no side margins and a 35dp bottom margin. Narrower screens get a
            // full-width bar inset 34dp on the left, right and bottom.
            when {
                // Fixed width of 270 when the screen is wide enough, full width otherwise
                context.resources.displayMetrics.widthPixels > DisplayUtils.dpToPx(34, context) + 270 + DisplayUtils.dpToPx(34, context) -> {
                    width = DisplayUtils.dpToPx(270, context)
                    margin = 0
                    marginBottom = DisplayUtils.dpToPx(35, context)
                }
                else -> {
                    width = LayoutParams.MATCH_PARENT
                    margin = DisplayUtils.dpToPx(34, context)
                    marginBottom = DisplayUtils.dpToPx(34, context)
                }
            }

            // The two rules center the bar horizontally and pin it to the parent's bottom edge, so
            // these params only take effect inside a RelativeLayout.
            return LayoutParams(width, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_HORIZONTAL)
                addRule(ALIGN_PARENT_BOTTOM)
                setMargins(margin, 0, margin, marginBottom)
            }
        }
    }
}
