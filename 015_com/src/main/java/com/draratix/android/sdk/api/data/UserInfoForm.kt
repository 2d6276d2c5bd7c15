package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.footer.FooterProperties

/**
 * title_color is accepted but not stored. Defaults use "FFFFFF" without a leading "#", unlike the
 * no-ad color.
 */
class UserInfoForm(val title: String,
                   title_color: String,
                   val titleSize: Int,
                   val footer: FooterProperties)
