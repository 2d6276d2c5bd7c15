/*
 * Repeatedly measures how much of a view is on screen and how opaque its ancestor chain is, then
 * hands the whole snapshot to the listener. Each pass takes fresh measurements, calls updateLayout
 * once and then suspends for the delay, so the loop ends only through coroutine cancellation.
 */
package com.draratix.android.sdk.banner

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.delay

/**
 * Polls the [view]'s visibility and reports it to the [listener] every [delayMillis] milliseconds.
 * Runs until the calling coroutine is cancelled.
 */
internal class VisibilityPoller(private val view: View,
                                private val scope: BannerCoroutineScope,
                                private val minAlphaPercent: Int,
                                private val listener: VisibilityListener,
                                private val delayMillis: Long) {

    suspend fun poll() {

        while (true) {
            val clientRect = Rect()
            view.getGlobalVisibleRect(clientRect)
            val currentWidth: Int =  clientRect.right - clientRect.left
            val currentHeight = clientRect.bottom -  clientRect.top

            val minimumHeight = view.measuredHeight
            val minimumWidth = view.measuredWidth

            // The three states use height only: with a measured height of 100, a visible height of
            // 100 is full, 40 is partial, and 0 or less is offscreen.
            val entireViewIsOnscreen =
                    currentHeight == minimumHeight
            val partialOnscreen =
                    1 <= currentHeight &&
                    currentHeight < minimumHeight
            val offsecreen =
                    currentHeight < minimumHeight &&
                    currentHeight <= 0

            val viewLocation = IntArray(2)
            view.getLocationOnScreen(viewLocation)
            val absoluteTop = viewLocation[0]
            val absoluteLeft = viewLocation[1]

            val visible = view.isShown
            val viewAlpha = view.alpha
            var parent = view.parent
            var viewAndAncestorsHaveSufficientOpacity = true

            // Every ancestor view must reach the minimum alpha percent.
            while (parent is View) {
                // Alpha runs from 0.0 to 1.0 and is scaled then truncated, so 0.495 gives 49 and
                // fails a minimum of 50; the first failing ancestor stops the walk.
                val alphaPercent = (parent.alpha * 100).toInt()
                if (alphaPercent < minAlphaPercent) {
                    viewAndAncestorsHaveSufficientOpacity = false
                    break
                }
                parent = parent.parent
            }

            listener.updateLayout(visible, currentHeight, currentWidth, minimumHeight, minimumWidth,
                entireViewIsOnscreen, partialOnscreen, offsecreen, absoluteTop, absoluteLeft, viewAlpha,
                viewAndAncestorsHaveSufficientOpacity)

            // Suspending here keeps the loop from blocking its thread and is where cancellation
            // ends polling.
            delay(delayMillis)
        }
    }
}
