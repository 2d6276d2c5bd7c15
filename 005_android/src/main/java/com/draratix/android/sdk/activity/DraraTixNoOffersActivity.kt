/*
 * Shows a "no offers" screen for an ad unit, built from the state in ActivityHolder, and stops the
 * presentation at most once per instance. Every exit path goes through one of three places:
 * recreation, the back callback (also used by the close button) or onDestroy. The first two set
 * isCancelled so onDestroy does not stop the presentation again. Without holder state the activity
 * just finishes and stops nothing.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.applyWindowInsets
import kotlinx.coroutines.launch

/**
 * This is the no ad activity that appears when no offers are available for an Ad Unit.
 */
internal class DraraTixNoOffersActivity : AppCompatActivity() {

    private var activityScope: ActivityCoroutineScope? = null
    private lateinit var titleView: TextView
    private var isCancelled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null state means the holder no longer has the presentation data, so the screen cannot
        // be rebuilt.
        val data = ActivityHolder.state

        if (data == null) {
            // it's not possible to recreate this activity if this is the case.
            DraraTixLog.w("DraraTixNoOffersActivity", "Cancelling ad. Cannot recreate DraraTixNoOffersActivity.")
            finish()
            return
        }

        activityScope = ActivityCoroutineScope(
            data.presentation,
            data.data,
            data.scope
        )

        // A non-null bundle means the activity is being recreated, so the ad is cancelled instead
        // of rebuilt.
        if (savedInstanceState != null) {
            DraraTixLog.d("DraraTixNoOffersActivity", "Cancelling ad because activity was destroyed.")
            isCancelled = true
            activityScope?.let { scope -> scope.launch { scope.stopPresentation() } }
            // if the activity is being recreated cancel the ad and close presentation
            finish()
            return
        }

        setContentView(R.layout.draratix_no_ad)

        (findViewById<View>(R.id.draratix_close_button) as ImageView).setOnClickListener {
            // The close button goes through the back dispatcher so the callback below handles both
            // exits the same way.
            onBackPressedDispatcher.onBackPressed()
        }

        titleView = findViewById<View>(R.id.draratix_no_ad_title) as TextView
        activityScope?.let { scope ->
            val titleStyle = scope.data.titleStyle
            titleView.text = titleStyle.title
            // The title colour is parsed in up to two steps. "FF0000" parses directly. "F00" fails
            // as "#F00", fails again as "#ffF00" (the hex of 255 used as the alpha prefix), and
            // falls back to 0, which is fully transparent.
            val colorString = titleStyle.titleColor
            titleView.setTextColor(
                try {
                    Color.parseColor("#$colorString")
                } catch (e: IllegalArgumentException) {
                    // retry with a fully opaque alpha channel
                    try {
                        Color.parseColor("#" + Integer.toHexString(255) + colorString)
                    } catch (e: IllegalArgumentException) {
                        DraraTixLog.d("DraraTixViewUtilities", e.message ?: "")
                        0
                    }
                }
            )
            // The float overload of setTextSize takes the value in sp.
            titleView.textSize = titleStyle.titleSize
        }

        // Insets are applied to the header's root view so the content clears display cutouts and
        // system bars.
        findViewById<View>(R.id.draratix_header)?.rootView?.applyWindowInsets(
            WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
        )

        onBackPressedDispatcher.addCallback {
            // Marking the activity cancelled stops onDestroy from launching stopPresentation a
            // second time.
            isCancelled = true
            activityScope?.let { scope -> scope.launch { scope.stopPresentation() } }
            finish()
        }
    }

    override fun onDestroy() {
        // Covers any destruction without a back press or recreation, such as the system finishing
        // the activity.
        if (!isCancelled) {
            activityScope?.let { scope -> scope.launch { scope.stopPresentation() } }
        }
        super.onDestroy()
    }
}
