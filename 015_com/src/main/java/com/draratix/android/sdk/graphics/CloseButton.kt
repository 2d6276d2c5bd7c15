/*
 * Builds the close icon for the video controller as a padded, aspect-preserving image view with a
 * fixed id and tag, optionally drawn over a translucent dark circle.
 */
package com.draratix.android.sdk.graphics

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils

@TargetApi(16)
class CloseButton @JvmOverloads constructor(context: Context, drawsBackground: Boolean = false) : AppCompatImageView(context) {

    init {
        id = R.id.draratix_video_controller_close_button
        tag = CloseButton::class.java.simpleName
        setPadding(
            DisplayUtils.dpToPx(8, context),
            DisplayUtils.dpToPx(8, context),
            DisplayUtils.dpToPx(8, context),
            DisplayUtils.dpToPx(8, context)
        )
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        adjustViewBounds = true
        setImageResource(R.drawable.draratix_close_button)
        // Only when drawsBackground is true does an oval dark gray fill at alpha 180 of 255 sit
        // behind the icon, showing through the 8dp padding. The one-argument constructor that Java
        // callers get leaves this flag false.
        if (drawsBackground) {
            val backgroundDrawable = GradientDrawable()
            backgroundDrawable.shape = GradientDrawable.OVAL
            backgroundDrawable.setColor(Color.DKGRAY)
            backgroundDrawable.alpha = 180
            background = backgroundDrawable
        }
    }
}
