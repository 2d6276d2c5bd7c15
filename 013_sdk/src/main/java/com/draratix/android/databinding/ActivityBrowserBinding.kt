package com.draratix.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draratix.android.R

/**
 * View binding of res/layout/activity_browser.xml: its root and the views of
 * its header and footer.
 */
class ActivityBrowserBinding private constructor(
    val root: ConstraintLayout,
    val draratixBrowserHeader: Header,
    val draratixBrowserFooter: Footer
) {
    val draratixBrowserLayout: ConstraintLayout = root

    /** The header: title and close button. */
    class Header(val root: View) {
        val draratixBrowserTitle: TextView = root.findViewById(R.id.draratix_browser_title)
        val draratixCloseButton: ImageButton = root.findViewById(R.id.draratix_close_button)
    }

    /** The footer: back and forward buttons. */
    class Footer(val root: View) {
        val draratixNavigateBack: ImageButton = root.findViewById(R.id.draratix_navigate_back)
        val draratixNavigateForward: ImageButton = root.findViewById(R.id.draratix_navigate_forward)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityBrowserBinding {
            val root = inflater.inflate(R.layout.activity_browser, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            return ActivityBrowserBinding(
                root,
                Header(root.findViewById(R.id.draratix_browser_header)),
                Footer(root.findViewById(R.id.draratix_browser_footer))
            )
        }
    }
}
