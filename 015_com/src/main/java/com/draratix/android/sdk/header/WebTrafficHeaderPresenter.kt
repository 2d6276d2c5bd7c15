/*
 * Drives a HeaderView from a WebTrafficHeader model and forwards header clicks to a
 * NavigationPresenter. The constructor registers itself on the view and applies the fixed styling
 * once, and the show and hide methods then switch the single control area between next button,
 * finish button, countdown, progress spinner or a close-only state. Each of these methods first
 * hides the controls that compete for the area and then shows its own, so calls can come in any
 * order.
 */
package com.draratix.android.sdk.header

import com.draratix.android.sdk.utility.DisplayUtils.parseHexColor
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.UnknownFormatConversionException

/**
 * Controls the header view.
 *
 * @property uiModel The [WebTrafficHeader] that contains the configuration for the header.
 * @property view A [HeaderView] on which this presenter will operate.
 * @property showCloseButton when this is set to true, the presenter will show the close button on the view.
 * @property navigationPresenter A [NavigationPresenter] to which clicks on the header UI will be delegated.
 */
class WebTrafficHeaderPresenter(
        private val uiModel: WebTrafficHeader,
        private val view: HeaderView,
        showCloseButton: Boolean,
        private val navigationPresenter: NavigationPresenter
) : HeaderPresenter {

    /**
     * Runs once per presenter. It applies the background and minimum height up front, because none
     * of the later methods set them again.
     */
    init {
        // Registers this presenter with the view so the view can send its click callbacks back
        // through it.
        view.presenter = this
        // The close button is shown only when the flag is true at construction. Later,
        // showCloseOnly shows it and showFinishButton hides it, whatever the flag was.
        if (showCloseButton) {
            view.showCloseButton(parseHexColor(uiModel.closeButtonColor))
        }
        view.setBackgroundColor(parseHexColor(uiModel.bgColor))
        view.setMinHeight(uiModel.minimumHeaderHeight)
    }

    /**
     * The three click handlers add no logic of their own and delegate straight to the navigation
     * presenter.
     */
    override fun onNextClicked() {
        navigationPresenter.onNextClicked()
    }

    override fun onCloseClicked() {
        navigationPresenter.onCloseClicked()
    }

    override fun onFinishClicked() {
        navigationPresenter.onFinishClicked()
    }

    override fun showNextButton() {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideProgressSpinner()
        val msg = uiModel.nextButtonText
        val buttonColor = parseHexColor(uiModel.nextButtonColor)
        val chevronColor = parseHexColor(uiModel.chevronColor)
        view.showNextButton(msg, buttonColor, chevronColor, uiModel.nextButtonMinHeight, uiModel.nextButtonMinWidth)
    }

    /**
     * Unlike showNextButton, this also hides the close button, so the finish state leaves the
     * finish button as the only exit.
     */
    override fun showFinishButton() {
        view.hideCloseButton()
        view.hideCountDown()
        view.hideNextButton()
        view.hideProgressSpinner()
        val msg = uiModel.finishButtonText
        val buttonColor = parseHexColor(uiModel.finishButtonColor)
        val chevronColor = parseHexColor(uiModel.chevronColor)
        view.showFinishButton(msg, buttonColor, chevronColor, uiModel.finishButtonMinHeight, uiModel.finishButtonMinWidth)
    }

    /**
     * Hides all four controls in the shared area and leaves the close button and page count
     * untouched.
     */
    override fun hideFinishButton() {
        view.hideCountDown()
        view.hideNextButton()
        view.hideProgressSpinner()
        view.hideFinishButton()
    }

    /**
     * Also sets the title text, so the title appears once the page indicator is first set up.
     */
    override fun updatePageCount(pageCount: Int) {
        view.setPageCount(pageCount, parseHexColor(uiModel.pageIndicatorColor))
        view.setTitleText(uiModel.titleText)
    }

    /**
     * Uses the selected-indicator colour, unlike updatePageCount, which uses the base indicator
     * colour.
     */
    override fun updatePageCountState(pageCount: Int) {
        view.setPageCountState(pageCount, parseHexColor(uiModel.pageIndicatorSelectedColor))
    }

    override fun setCountDownTime(time: String) {
        view.hideFinishButton()
        view.hideNextButton()
        view.hideProgressSpinner()
        // Starts from the raw time so the view still gets a value if formatting fails.
        var formattedTime = time
        // countDownText acts as a format template for the time. For example, the template
        // "<b>%s</b>" with time "0:05" gives "<b>0:05</b>". Only UnknownFormatConversionException
        // is caught; in that case the log is written and the unformatted time is shown instead.
        try {
            formattedTime = String.format(uiModel.countDownText, time)
        } catch (e: UnknownFormatConversionException) {
            DraraTixLog.e("UnknownFormatConversionException formatting time.  Using default time format.")
        }

        view.setCountDown(formattedTime)
    }

    override fun showProgressSpinner() {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        // A null spinnerColor means the JSON had no spinner tint, so the view's default spinner is
        // used instead of a parsed colour.
        if (uiModel.spinnerColor == null) {
            view.showProgressSpinner()
        } else {
            view.showProgressSpinner(parseHexColor(uiModel.spinnerColor))
        }
    }

    /**
     * Clears the title and page indicator as well as every control, and shows the close button
     * whether or not it was requested at construction.
     */
    override fun showCloseOnly() {
        view.hideCountDown()
        view.hideFinishButton()
        view.hideNextButton()
        view.setTitleText("")
        view.hidePageCount()
        view.hideProgressSpinner()
        view.showCloseButton(parseHexColor(uiModel.closeButtonColor))
    }

}
