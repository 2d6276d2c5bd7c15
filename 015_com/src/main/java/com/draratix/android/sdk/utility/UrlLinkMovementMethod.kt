/*
 * Turns taps on links in a TextView's spanned text into callbacks. On ACTION_DOWN over a clickable
 * span, that span's text is selected. On ACTION_UP over a URLSpan, its url goes to the UrlHandler.
 * Touches that miss every link clear the selection and fall through to LinkMovementMethod.
 */
package com.draratix.android.sdk.utility

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * Handles user interaction with a text view and redirects the user to a url when clicks on url in
 * html text.
 */
class UrlLinkMovementMethod(private val urlHandler: UrlHandler) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Converts the touch from view to layout coordinates by subtracting padding and adding
            // scroll; for example, x=120 with 16 left padding and scrollX 0 gives 104.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line: Int = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // When several spans cover the offset, only link[0] is acted on.
            val link: Array<ClickableSpan> = buffer.getSpans<ClickableSpan>(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                when (action) {
                    MotionEvent.ACTION_UP -> {
                        if (link[0] is URLSpan) {
                            val url: String = (link[0] as URLSpan).url
                            urlHandler.onLinkedClicked(url)
                        }
                    }
                    MotionEvent.ACTION_DOWN -> {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]))
                    }
                }
                // Both events over a link are consumed here, so the superclass never sees them; a
                // ClickableSpan that is not a URLSpan gets no callback.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
