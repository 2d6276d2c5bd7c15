package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import androidx.annotation.Keep
import com.draratix.android.sdk.mvp.MvpView

/**
 *  The [FooterContract] specifies the API contract for the [FooterPresenter]
 *  and [FooterFragment].
 */
@Keep
internal interface FooterContract {
    /**
     * The main [Presenter] definition.
     */
    @Keep
    interface Presenter {
        /**
         * Tell presenter that forward button has been tapped
         */
        fun didTapForward()

        /**
         * Tell presenter that back button has been tapped
         */
        fun didTapBack()

        /**
         * Tell presenter that a URL has been tapped
         */
        fun didTapURL(url: String)

        /**
         * Tell presenter that an icon has been tapped
         */
        fun didTapIcon(iconNumber: Int)

        /**
         * Tell presenter that visibility has changed
         */
        fun setVisible(visible: Boolean)

        /**
         * tell presenter to enable footer navigation
         */
        fun enableForwardNavigation(forwardNavigation: Boolean)

        /**
         * Tell presenter to enable footer navigation
         */
        fun enableBackwardNavigation(backwardNavigation: Boolean)
    }

    /**
     * The [View] definition.
     */
    @Keep
    interface View : MvpView<Presenter> {
        /**
         * Show / hide the footer
         * @param visible show / hide
         */
        fun setVisible(visible: Boolean)

        /**
         * Set the footer background color
         * @param color the color represented as int
         */
        fun setBackgroundColor(color: Int)

        /**
         * Set the minimum footer height
         * @param height in integer dp
         */
        fun setMinimumHeight(height: Int)

        /**
         * Show / hide the navigation
         * @param enable show / hide
         */
        fun enableNavigation(enable: Boolean)

        /**
         * Enable / disable the forward navigation
         * @param enable enable / disable
         */
        fun enableForwardNavigation(enable: Boolean)

        /**
         * Enable / disable the back navigation
         * @param enable enable / disable
         */
        fun enableBackNavigation(enable: Boolean)

        /**
         * Set the footer text
         * @param text the body text
         */
        fun setText(text: String)

        /**
         * Set the first footer icon
         * @param image the image to display
         * @param width the width in dp
         * @param height the height in dp
         */
        fun setIcon1(image: Bitmap, width: Int, height: Int)

        /**
         * Set the second footer icon
         * @param image the image to display
         * @param width the width in dp
         * @param height the height in dp
         */
        fun setIcon2(image: Bitmap, width: Int, height: Int)
        /**
         * Returns true when the hosting activity is gone or finishing, so callers can skip view
         * updates.
         */
        fun isContextInvalid(): Boolean
    }

    /**
     * The [URLPresenter] definition.
     */
    @Keep
    interface URLPresenter {
        /**
         * Tell presenter that a URL has been tapped
         */
        fun didTapURL(url: String)
    }

    /**
     * The [NavigationPresenter] definition.
     */
    @Keep
    interface NavigationPresenter {
        /**
         * Tell presenter that forward button has been tapped
         */
        fun didTapForward()

        /**
         * Tell presenter that back button has been tapped
         */
        fun didTapBack()

        /**
         * Tell presenter that an icon has been tapped
         */
        fun didTapIcon(iconNumber: Int)
    }
}
