/*
 * Shows a "no ad available" screen run by a presenter that a factory in ActivityFactories builds.
 * The activity finishes at once when no factory is set or when it is recreated from saved state.
 * Otherwise it inflates the layout and styles the title from the presenter's noAd components.
 * Leaving the screen sets the presenter's visible flag to false, and backPressed stops onDestroy
 * from doing this a second time.
 */
package com.draratix.android.sdk.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.MainScope

/**
 * class place holder for "No ad available" view
 * @property titleView: [TextView]
 * @property presenter: [ActivityResultScope]
 * @property backPressed: [Boolean]
 */
internal class DraraTixNoOffersActivity : AppCompatActivity() {

    private lateinit var titleView: TextView
    private var presenter: ActivityResultScope? = null
    private var backPressed: Boolean = false
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controllerFactory = ActivityFactories.noOffersActivityFactory
        
        // Without a factory no presenter can be built, so the activity closes right away.
        if (controllerFactory == null) {
            DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixNoOffersActivity.")
            finish()
            return
        }

        val presenterScope = controllerFactory.create(this)
        presenter = presenterScope

        // A non-null bundle means the system recreated the activity, so the ad is cancelled
        // instead of shown again.
        if (savedInstanceState != null) {
            DraraTixLog.d("Cancelling ad because activity was destroyed.")
            presenterScope.visible = false
            finish()
            return
        }

        setContentView(R.layout.draratix_no_ad)

        val closeButton: ImageView = findViewById(R.id.draratix_close_button)
        // The close button goes through onBackPressed, so both ways out share one cleanup path.
        closeButton.setOnClickListener { onBackPressed() }
        titleView = findViewById<TextView>(R.id.draratix_no_ad_title).apply {
            presenterScope.uiComponents?.noAd?.let {
                text = it.title
                // the color may come without an alpha part, retry with a fully opaque alpha prefix
                val titleColor = try {
                    Color.parseColor("#${it.titleColor}")
                } catch (e: IllegalArgumentException) {
                    try {
                        // The retry puts "ff" in front of titleColor, since
                        // Integer.toHexString(255) is "ff".
                        Color.parseColor(
                            "#${Integer.toHexString((255 * 1.0f).toInt())}${it.titleColor}"
                        )
                    } catch (ex: IllegalArgumentException) {
                        DraraTixLog.d(ex.message)
                        // When both parses fail the color stays 0, which as ARGB is fully
                        // transparent.
                        0
                    }
                }
                setTextColor(titleColor)
                textSize = it.titleSize
            }
        }
    }

    override fun onBackPressed() {
        backPressed = true
        presenter?.visible = false
        super.onBackPressed()
    }

    override fun onDestroy() {
        // onBackPressed has already cleared visible, so this only covers exits that skipped it.
        if (!backPressed) {
            presenter?.visible = false
        }
        super.onDestroy()
    }
}
