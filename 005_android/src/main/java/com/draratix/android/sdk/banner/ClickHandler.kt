package com.draratix.android.sdk.banner

/**
 * A task that notifies the listener of a click and then stores the picture at the given URL.
 *
 * @param bannerState The current banner state.
 * @param url The URL to be used.
 */
internal class ClickHandler(private val bannerState: BannerPresenterImpl, private val url: String) {
    fun handleClick() {
        // The listener hears of the click before the picture is stored, and both steps are skipped
        // without a view holder.
        bannerState.viewHolder?.let { viewHolder ->
            viewHolder.view.listener?.onAdClicked(viewHolder.view)
        }
        bannerState.viewHolder?.storePicture(url)
    }
}
