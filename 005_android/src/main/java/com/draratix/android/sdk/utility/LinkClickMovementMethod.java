/*
 * Handles touches on links in a text view: a press selects the link under the finger, and a
 * release on a URL link hands its URL to the footer instead of the span.
 */
package com.draratix.android.sdk.utility;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draratix.android.sdk.footer.FooterFragment;

import org.jetbrains.annotations.NotNull;

/**
 * LinkMovementMethod implementation that forwards clicks on URL links
 * to the footer's link click listener
 *
 */
public final class LinkClickMovementMethod extends LinkMovementMethod {

    public final FooterFragment footer;

    public LinkClickMovementMethod(FooterFragment footer) {
        this.footer = footer;
    }

    @Override
    public final boolean onTouchEvent(@NotNull TextView widget, @NotNull Spannable buffer, @NotNull MotionEvent event) {
        int action = event.getAction();
        // Only press and release are examined; moves, cancels and other actions keep the default
        // link behaviour.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts the touch from view to layout coordinates by removing padding and adding
        // scroll, so y 50 with top padding 10 and scroll 100 maps to layout y 140.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, (float) x);
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        // Off any link, the selection is cleared and the event still goes to the default handler.
        if (link.length == 0) {
            Selection.removeSelection(buffer);
        } else {
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span at the offset is used, and the event is consumed even
                    // when that span is not a URL link, so such spans get no click.
                    ClickableSpan ref = link[0];
                    if (ref instanceof URLSpan) {
                        LinkClickListener listener = this.footer;
                        String url = ((URLSpan) ref).getURL();
                        listener.onLinkedClicked(url);
                    }
                }
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
            }
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

}
