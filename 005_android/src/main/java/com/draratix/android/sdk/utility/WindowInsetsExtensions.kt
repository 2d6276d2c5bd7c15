package com.draratix.android.sdk.utility

import android.view.View

/**
 * Applies the insets of the given type as padding of this view (see [WindowInsetsUtils]).
 */
internal fun View.applyWindowInsets(insetsType: Int) = WindowInsetsUtils.applyWindowInsets(this, insetsType)
