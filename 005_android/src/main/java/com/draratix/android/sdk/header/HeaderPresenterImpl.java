package com.draratix.android.sdk.header;

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController;
import com.draratix.android.sdk.utility.DisplayUtils;

/**
 * A default implementation of the {@link HeaderPresenter} that will act as a mediator between
 * {@link HeaderView} and {@link DraraTixWebTrafficViewController}.
 */
public final class HeaderPresenterImpl implements HeaderPresenter {
    /** A config containing the header configuration values for styling. */
    public final WebTrafficHeader config;
    public final HeaderView view;
    /** The controller for this header. */
    public final DraraTixWebTrafficViewController controller;

    /**
     * The view is taken as a WebTrafficHeaderFragment but stored only as a HeaderView.
     */
    public HeaderPresenterImpl(WebTrafficHeader config, WebTrafficHeaderFragment view, boolean showCloseButton,
            DraraTixWebTrafficViewController controller) {
        this.config = config;
        this.view = view;
        this.controller = controller;
        view.setPresenter(this);
        if (showCloseButton) {
            // The close button color is parsed only when the button is shown. Background color and
            // minimum height are always applied.
            view.showCloseButton(DisplayUtils.parseColor(config.closeButtonColor));
        }
        view.setBackgroundColor(DisplayUtils.parseColor(config.getBgColor()));
        view.setMinHeight(config.minimumHeaderHeight);
    }
}
