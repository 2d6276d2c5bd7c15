package com.draratix.android.sdk.footer

import java.io.Serializable

/**
 * A class to keep the downloaded file's information such as
 * height, width and portraitUrl.
 */
class FooterIconInfo(
    val portraitUrl: String,
    val width: Int,
    val height: Int,
    val link: String
) : Serializable
