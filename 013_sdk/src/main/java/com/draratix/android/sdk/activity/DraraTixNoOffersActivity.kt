/*
 * Shows the no-ad screen with a title whose text, color and size come from the presenter
 * parameters held in ActivityHolder. Without those parameters the activity finishes at once. When
 * it is recreated from saved state, it reports the ad dismissed and finishes instead of rebuilding
 * the screen. The close button goes through the back dispatcher, whose callback finishes the
 * activity, and onDestroy reports the dismissal unless onCreate already did.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ViewUtils
import kotlinx.coroutines.launch

/**
 * Activity shown when no ad is available.
 * Clicking the close button triggers back navigation.
 */
class DraraTixNoOffersActivity : AppCompatActivity() {

    private var presenter: PresentationScope? = null
    private lateinit var titleView: TextView
    private var isCancelled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityParams = ActivityHolder.noOffersPresenter
        // With no parameters the presenter stays null, so onDestroy reports nothing for this
        // instance.
        if (activityParams == null) {
            DraraTixLog.w("DraraTixNoOffersActivity", "Cancelling ad. Cannot recreate DraraTixNoOffersActivity.")
            this@DraraTixNoOffersActivity.finish()
            return
        }
        presenter = PresentationScope(activityParams.activityResultListener, activityParams.uiComponents, activityParams.scope)

        if (savedInstanceState != null) {
            DraraTixLog.d("DraraTixNoOffersActivity", "Cancelling ad because activity was destroyed.")
            // If the activity is recreated, the ad is cancelled.
            val pres: PresentationScope? = presenter
            pres?.launch {
                pres.activityResultListener.onAdDismissed(false)
            }
            // This flag stops onDestroy from reporting the dismissal a second time.
            isCancelled = true
            this@DraraTixNoOffersActivity.finish()
            return
        }

        setContentView(R.layout.draratix_no_ad)
        val closeButton = findViewById<ImageView>(R.id.draratix_close_button)
        closeButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        titleView = findViewById(R.id.draratix_no_ad_title)

        presenter?.uiComponents?.let { uiComponents ->
            val titleComponent = uiComponents.noAd
            titleView.text = titleComponent.title
            // Parse the color, retrying with an opaque alpha prefix
            val alpha = 1.0f
            // A value such as FF0000 parses as #FF0000 on the first try. If both attempts throw,
            // the color falls back to 0, which is fully transparent.
            val textColor = try {
                Color.parseColor("#" + titleComponent.titleColor)
            } catch (e: IllegalArgumentException) {
                try {
                    Color.parseColor("#" + Integer.toHexString((255 * alpha).toInt()) + titleComponent.titleColor)
                } catch (ex: IllegalArgumentException) {
                    DraraTixLog.d("DraraTixViewUtilities", ex.message ?: "")
                    0
                }
            }
            titleView.setTextColor(textColor)
            titleView.textSize = titleComponent.titleSize.toFloat()
        }

        findViewById<View>(R.id.draratix_header)?.let {
            val rootView = it.rootView
            if (rootView !== null) {
                ViewUtils.setupRootView(rootView)
            }
        }

        // Both a back gesture and the close button end here, since the button dispatches a back
        // press.
        onBackPressedDispatcher.addCallback {
            finish()
        }
    }

    override fun onDestroy() {
        val pres = presenter
        // isCancelled is set only when onCreate already reported the ad closed, so any other
        // non-null presenter reports the ad closed without reward on destroy.
        if (!isCancelled && pres != null) {
            // The report is launched and not awaited, so super.onDestroy runs without waiting for
            // it.
            pres.launch {
                pres.activityResultListener.onAdDismissed(false)
            }
        }
        super.onDestroy()
    }
}
