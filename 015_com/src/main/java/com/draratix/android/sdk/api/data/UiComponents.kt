package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.footer.FooterProperties
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject

class UiComponents(val noAd: NoAdContent, val userInfoForm: UserInfoForm) {
    /** The helper-era parts: read by OffersAvailableResponse and DraraTixViewUtilities. */
    @JvmField var noOffer: NoOffer? = null
    @JvmField var webLoadingScreen: JSONObject? = null

    class UiComponentsParser {
        /**
         * A null string, invalid JSON or a failed section all come back as the same default
         * components, so this never throws a JSONException.
         */
        fun parse(jsonString: String?): UiComponents {
            if (jsonString == null) {
                return UiComponents(
                    NoAdContent(
                        "This ad is not available based on your response. Tap close or the back key to continue.",
                        "#282828",
                        18
                    ),
                    UserInfoForm("", "FFFFFF", 16, FooterProperties.DEFAULT)
                )
            }
            try {
                val uiComponents = JSONObject(jsonString)

                // A missing section uses defaults. Inside the section, any exception, including
                // one from footer parsing, also falls back to the full default form.
                val userInfoForm = if(!uiComponents.has("user_info_form")){
                    UserInfoForm("", "FFFFFF", 16, FooterProperties.DEFAULT)
                } else{
                    // getJSONObject throws when user_info_form is not an object. The outer catch
                    // then replaces both sections with defaults, even if no_ad was valid.
                    val userInfoForm = uiComponents.getJSONObject("user_info_form")
                    try {
                        UserInfoForm(
                            userInfoForm.optString("title", ""),
                            userInfoForm.optString("title_color", "FFFFFF"),
                            userInfoForm.optInt("title_size", 16),
                            FooterProperties.parser.parse(userInfoForm.optJSONObject("footer"))
                        )
                    } catch (e: Exception) {
                        UserInfoForm("", "FFFFFF", 16, FooterProperties.DEFAULT)
                    }
                }

                // The no_ad fallback mirrors the null-input default; keep these literal values in
                // step across all four places.
                val noAd = if(!uiComponents.has("no_ad")){
                     NoAdContent("This ad is not available based on your response. Tap close or the back key to continue.", "#282828", 18)
                }else{
                    val noAd = uiComponents.getJSONObject("no_ad")
                    // optString and optInt do not throw here, so this catch is not expected to
                    // run.
                    try {
                        NoAdContent(
                            noAd.optString("title","This ad is not available based on your response. Tap close or the back key to continue."),
                            noAd.optString("title_color", "#282828"),
                            noAd.optInt("title_size", 18)
                        )
                    } catch (e: JSONException) {
                        NoAdContent("This ad is not available based on your response. Tap close or the back key to continue.", "#282828", 18)
                    }
                }
                return UiComponents(noAd, userInfoForm)
            } catch (e: JSONException) {
                // The error is only logged, and the method falls through to return the defaults.
                DraraTixLog.e("Exception parsing UI Components")
            }
            return UiComponents(
                NoAdContent(
                    "This ad is not available based on your response. Tap close or the back key to continue.",
                    "#282828",
                    18
                ),
                UserInfoForm("", "FFFFFF", 16, FooterProperties.DEFAULT)
            )
        }
    }

    companion object {
        val parser = UiComponentsParser()

        /** The helper-era form: the parts above, plus no_offer and web_loading_screen. */
        @JvmStatic
        fun fromJson(json: String): UiComponents = parser.parse(json).apply {
            val jsonObject = JSONObject(json)
            jsonObject.optJSONObject("no_offer")?.let { noOffer = NoOffer.fromJson(it.toString()) }
            webLoadingScreen = jsonObject.optJSONObject("web_loading_screen")
        }
    }
}
