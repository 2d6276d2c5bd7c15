package com.draratix.android.sdk.banner

/**
 * A task that reports a click and opens an outside application.
 *
 * @param presenter The banner native interface impl that was used to retrieve this task.
 * @param url The URL to be used.
 */
internal class OutsideApplicationOpener(private val presenter: BannerNativeInterfaceImpl, private val url: String) {
    fun open() {
        presenter.bannerViewRef.get()?.let {
            it.viewHolder?.let { viewHolder ->
                viewHolder.view.listener?.onAdClicked(viewHolder.view)
            }
            // The click is reported first, then the application opens; a cleared banner reference
            // skips both.
            it.viewHolder?.openOutsideApplication(url)
        }
    }
}
