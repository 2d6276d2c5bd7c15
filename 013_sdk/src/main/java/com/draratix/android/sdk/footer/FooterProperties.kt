package com.draratix.android.sdk.footer

/**
 * What a footer shows: its text, background colour, minimum height and up to two icons, as
 * [FooterJsonParser] reads them.
 */
class FooterProperties(
    val title: String?,
    var backgroundColor: String?,
    val minimumHeight: Int,
    val icon: FooterIconInfo?,
    val icon2: FooterIconInfo?
) {
    /** A footer with no text shows its title only through its icons. */
    val titleHidden: Boolean
        get() = title.isNullOrEmpty()

    companion object {
        /** The footer used when the ad names none: no text, no colour, no icons. */
        val DEFAULT = FooterProperties(null, null, 0, null, null)

        /** Reads a footer from the ad's JSON. */
        val parser get() = FooterJsonParser
    }
}
