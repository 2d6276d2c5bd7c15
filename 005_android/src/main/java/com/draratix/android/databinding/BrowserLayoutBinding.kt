package com.draratix.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draratix.android.R

/**
 * View binding of res/layout/browser_layout.xml: its root and the views of the included header and
 * footer.
 */
class BrowserLayoutBinding private constructor(
    val root: ConstraintLayout,
    val header: DraratixBrowserHeaderBinding,
    val footer: DraratixBrowserFooterBinding
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): BrowserLayoutBinding {
            val root = inflater.inflate(R.layout.browser_layout, null, false) as ConstraintLayout
            return BrowserLayoutBinding(
                root,
                DraratixBrowserHeaderBinding(root.findViewById(R.id.draratix_browser_header)),
                DraratixBrowserFooterBinding(root.findViewById(R.id.draratix_browser_footer))
            )
        }
    }
}

/** View binding of res/layout/draratix_browser_header.xml. */
class DraratixBrowserHeaderBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.draratix_browser_title)
    val closeButton: ImageButton = root.findViewById(R.id.draratix_browser_close)
}

/** View binding of res/layout/draratix_browser_footer.xml. */
class DraratixBrowserFooterBinding(val root: View) {
    val back: FrameLayout = root.findViewById(R.id.draratix_browser_back)
    val backButton: ImageButton = root.findViewById(R.id.draratix_browser_back_button)
    val forward: FrameLayout = root.findViewById(R.id.draratix_browser_forward)
    val forwardButton: ImageButton = root.findViewById(R.id.draratix_browser_forward_button)
}
