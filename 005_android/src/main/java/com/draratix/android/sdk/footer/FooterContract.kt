package com.draratix.android.sdk.footer

import android.graphics.Bitmap

import androidx.annotation.Keep

import com.draratix.android.sdk.mvp.MvpView

/**
 * Contracts between the footer view and its presenters
 */
@Keep
internal interface FooterContract {

    /**
     * Contract for the view to inform the presenter when the URL is clicked
     */
    @Keep
    interface URLPresenter {

        /**
         * The URL was clicked
         */
        fun didTapURL(url: String)
    }

    /**
     * Contract for the view to inform the presenter when the back or forward button is clicked
     */
    @Keep
    interface NavigationPresenter {

        /**
         * Back button tapped
         */
        fun didTapBack()

        /**
         * Forward button tapped
         */
        fun didTapForward()

        /**
         * Icon tapped
         */
        fun didTapIcon(index: Int)
    }

    /**
     * Contract exposed by the footer presenter
     */
    @Keep
    interface Presenter {

        /**
         * Back button tapped
         */
        fun didTapBack()

        /**
         * Forward button tapped
         */
        fun didTapForward()

        /**
         * URL was clicked
         */
        fun didTapURL(url: String)

        /**
         * Icon was clicked
         */
        fun didTapIcon(index: Int)

        /**
         * Set the visibility of the footer
         */
        fun setVisible(visible: Boolean)

        /**
         * Enables/disables forward navigation
         */
        fun enableForwardNavigation(enable: Boolean)

        /**
         * Enables/disables backward navigation
         */
        fun enableBackwardNavigation(enable: Boolean)
    }

    /**
     * Contract exposed by the footer view
     */
    @Keep
    interface View : MvpView {
        /**
         * Presenter which the View interacts with.
         */
        override val presenter: FooterContract.Presenter

        /**
         * Sets the view's visibility
         */
        fun setVisible(visible: Boolean)

        /**
         * Sets view's background color
         */
        fun setBackgroundColor(color: Int)

        /**
         * Sets the minimum height of the view where minHeight is measured in DP
         */
        fun setMinimumHeight(minHeight: Int)

        /**
         * Enables/disables navigation
         */
        fun enableNavigation(enable: Boolean)

        /**
         * Enables/disables forward navigation
         */
        fun enableForwardNavigation(enable: Boolean)

        /**
         * Enables/disables back navigation
         */
        fun enableBackNavigation(enable: Boolean)

        /**
         * Sets the footer's text
         */
        fun setText(text: String)

        /**
         * Sets the first icon image.
         */
        fun setIcon1(image: Bitmap, width: Int, height: Int)

        /**
         * Sets the second icon image.
         */
        fun setIcon2(image: Bitmap, width: Int, height: Int)

        /**
         * Checks whether the view's context is no longer valid.
         */
        fun isContextInvalid(): Boolean
    }
}
