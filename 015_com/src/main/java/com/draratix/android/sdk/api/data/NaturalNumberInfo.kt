package com.draratix.android.sdk.api.data

/**
 * Name and title come from the wrapped requiredInfo. The parser defaults min to 0 and max to 199,
 * and nothing here checks that min is at most max.
 */
class NaturalNumberInfo(private val requiredInfo: RequiredInfo,
                        val hint: String,
                        val min: Int,
                        val max: Int,
                        val invalidAnswerMsg: String) : RequiredInfo {

    override val name: String
        get() = requiredInfo.name
    override val title: String
        get() = requiredInfo.title
}
