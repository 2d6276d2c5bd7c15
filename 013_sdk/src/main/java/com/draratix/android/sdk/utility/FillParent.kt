package com.draratix.android.sdk.utility

import android.view.View
import android.view.ViewGroup

/**
 * Makes the view as wide and as tall as its parent.
 */
internal fun View.fillParent() {
    layoutParams = (layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
