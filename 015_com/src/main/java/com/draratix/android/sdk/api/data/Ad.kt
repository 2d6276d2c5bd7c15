/*
 * Defines what every parsed ad exposes and turns an ad JSON string into one. AdParser.parse reads
 * the required id and type fields, reads every other field with a fallback, and builds a
 * StandardAd. For type "web_traffic" that ad is then wrapped in a HeaderFooterAd with header and
 * footer settings, and for "mraid" in a PreloadedAd with a preload URL and page-ready timeout. Any
 * other type stays a plain StandardAd. A JSONException or RuntimeException is logged, sent to the
 * error reporter and returned as a Failure, so callers always get an OperationResult and never an
 * exception.
 */
package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.footer.FooterProperties
import com.draratix.android.sdk.header.WebTrafficHeader
import com.draratix.android.sdk.header.WebTrafficHeaderParser
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.utility.getStringOrNull
import com.draratix.android.sdk.utility.MediaPlayabilityChecker
import com.draratix.android.sdk.utility.OperationResult
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * Extends java.io.Serializable, so every field an implementation holds must also be serializable,
 * as CancellationDialog is.
 */
interface Ad : Serializable {
    val id: String

    val type: String

    val catalogFrameUrl: String

    val rewardToken: String?

    val showCloseButton: Boolean

    /**
     * Read from "offer_initiation_timeout_in_seconds". It falls back to 8 when the key is absent.
     */
    val offerInitiationTimeout: Int

    val allowedOrientation: AllowedOrientation

    /**
     * Falls back to 1200 when "webview_timeout" is absent.
     */
    val webviewTimeout: Int

    /**
     * Null when the ad JSON has no cancellation_dialog string, or when that string lacks any of
     * its three texts.
     */
    val cancellationDialog: CancellationDialog?

    val userAgent: String?

    object AdParser {
        /**
         * Attempts to parse an Ad.
         * @param jsonString A json string representing the Ad.
         * @param skipValidation Forwarded to the url checks.
         * @param clientErrorController Used for logging errors.
         * @return The parsed Ad.
         */
        @JvmOverloads
        fun parse(
            jsonString: String,
            skipValidation: Boolean = false,
            clientErrorController: CecErrorReporter,
        ): OperationResult<Ad> {
            try {
                val jsonAdObject = JSONObject(jsonString)
                // getString throws JSONException when "id" is missing. The outer catch turns that
                // into a Failure for the whole ad, and the same holds for "type" below.
                val id = jsonAdObject.getString(Keys.IDENTIFIER)
                val title = jsonAdObject.getStringOrNull(Keys.TITLE)
                val description = jsonAdObject.getStringOrNull(Keys.DESCRIPTION)
                val type = jsonAdObject.getString(Keys.TYPE)
                val catalogFrameUrl =
                    MediaPlayabilityChecker.getValidUrl(
                        jsonAdObject,
                        Keys.CATALOG_FRAME_URL,
                        DraraTixProperties.baseUrl + "/embedded_offers/player",
                        skipValidation,
                        clientErrorController,
                    )
                val rewardToken = jsonAdObject.getStringOrNull(Keys.REWARD_TOKEN)
                // optBoolean gives false when the key is missing or cannot be read as a boolean.
                val showCloseButton = jsonAdObject.optBoolean(Keys.SHOW_CLOSE_BUTTON)
                // optInt falls back to 8 only when the key is missing or not numeric. A numeric
                // string is coerced, so "12" gives 12.
                val offerInitiationTimeout =
                    jsonAdObject.optInt(
                        Keys.OFFER_INITIATION_TIMEOUT,
                        Default.OFFER_INITIATION_TIMEOUT_SECONDS,
                    )
                val allowedOrientationString =
                    jsonAdObject.optString(
                        Keys.ALLOWED_ORIENTATION,
                        "",
                    )
                // The match is exact and case-sensitive. "Portrait", an empty string or a missing
                // key all give ANY.
                val allowedOrientation =
                    when (allowedOrientationString) {
                        "portrait" -> AllowedOrientation.PORTRAIT
                        "landscape" -> AllowedOrientation.LANDSCAPE
                        else -> AllowedOrientation.ANY
                    }
                val webviewTimeout =
                    jsonAdObject.optInt(
                        Keys.WEBVIEW_TIMEOUT,
                        Default.WEBVIEW_TIMEOUT_VALUE_SECONDS,
                    )
                val cancellationDialogString =
                    jsonAdObject.getStringOrNull(Keys.CANCELLATION_DIALOG)
                // The dialog arrives as a JSON string nested inside the ad, not as an object, so
                // it is parsed on its own here. Its failures are caught locally and do not fail
                // the ad.
                val cancellationDialogResult: OperationResult<CancellationDialog> =
                    if (cancellationDialogString.isNullOrEmpty()) {
                        OperationResult.Failure("String is null or empty", 0, null)
                    } else {
                        try {
                            val dialogJson = JSONObject(cancellationDialogString)
                            val messageText = dialogJson.getString(Keys.CANCELLATION_DIALOG_MESSAGE)
                            val exitText = dialogJson.getString(Keys.CANCELLATION_DIALOG_EXIT)
                            // All three of message, exit and continue are required. If any one is
                            // absent, the JSONException makes the whole dialog a Failure rather
                            // than a partial dialog.
                            val continueText = dialogJson.getString(Keys.CANCELLATION_DIALOG_CONTINUE)
                            OperationResult.Success(CancellationDialog(messageText, exitText, continueText))
                        } catch (e: JSONException) {
                            OperationResult.Failure("Exception parsing cancellation dialog", 0, e)
                        }
                    }
                // The Failure reason is dropped. Only a Success yields a dialog, and anything else
                // leaves the ad without one.
                val cancellationDialog =
                    if (cancellationDialogResult is OperationResult.Success) {
                        cancellationDialogResult.value
                    } else {
                        null
                    }
                val userAgent = jsonAdObject.getStringOrNull(Keys.USER_AGENT)
                // Declared var because the type switch below may replace it with a wrapper that
                // takes this StandardAd as its first argument.
                var ad: Ad =
                    StandardAd(
                        id = id,
                        title = title,
                        description = description,
                        type = type,
                        catalogFrameUrl = catalogFrameUrl,
                        rewardToken = rewardToken,
                        showCloseButton = showCloseButton,
                        offerInitiationTimeout = offerInitiationTimeout,
                        allowedOrientation = allowedOrientation,
                        webviewTimeout = webviewTimeout,
                        cancellationDialog = cancellationDialog,
                        userAgent = userAgent,
                    )

                // Types other than the two constants keep the plain StandardAd built above.
                when (type) {
                    WEB_TRAFFIC_TYPE -> {
                        // Both skip flags default to false when absent.
                        val skipProscenium =
                            jsonAdObject.optBoolean(Keys.SKIP_PROSCENIUM)
                        val skipThankYouScreen =
                            jsonAdObject.optBoolean(Keys.SKIP_THANK_YOU_SCREEN)
                        val webtrafficJson =
                            jsonAdObject.optJSONObject(Keys.WEB_TRAFFIC_HEADER)
                        val footerJson = jsonAdObject.optJSONObject(Keys.FOOTER)
                        // Both parsers are called even when their JSON objects are absent, because
                        // optJSONObject then passes null.
                        val headerCtaConfig = WebTrafficHeaderParser.parse(webtrafficJson)
                        val footerConfig = FooterProperties.parser.parse(footerJson)
                        // The header's bgColor overrides the footer's background only when the ad
                        // JSON actually contains a footer object.
                        if (footerJson != null) {
                            // An enabled footer uses the header's background color
                            footerConfig.backgroundColor = headerCtaConfig.bgColor
                        }
                        ad =
                            HeaderFooterAd(
                                ad,
                                skipProscenium,
                                skipThankYouScreen,
                                headerCtaConfig,
                                footerConfig,
                            )
                    }
                    MRAID_TYPE -> {
                        val preloadPlayerUrl =
                            MediaPlayabilityChecker.getValidUrl(
                                jsonAdObject,
                                Keys.PRELOAD_PLAYER_URL,
                                "about:blank",
                                skipValidation,
                                clientErrorController,
                            )
                        // Falls back to the ad's own offerInitiationTimeout. For example, with no
                        // offer timeout key and no page-ready key, both values are 8.
                        val preloadedMraidPageReadyTimeout =
                            jsonAdObject.optInt(
                                Keys.PRELOADED_MRAID_PAGE_READY_TIMEOUT,
                                offerInitiationTimeout,
                            )
                        ad =
                            PreloadedAd(
                                ad,
                                preloadedMraidPageReadyTimeout,
                                preloadPlayerUrl,
                            )
                    }
                }

                return OperationResult.Success(ad)
            } catch (e: JSONException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", e)
                // Sends the exception message to the reporter before returning the Failure.
                clientErrorController.reportError(
                    ErrorType.HYPRErrorTypeJSONParsingFailure,
                    e.message!!,
                    2,
                )
                return OperationResult.Failure("JSON Exception thrown while parsing ad", 0, e)
            } catch (e: RuntimeException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", e)
                clientErrorController.reportError(
                    ErrorType.HYPRErrorTypeJSONParsingFailure,
                    e.message ?: e.toString(),
                    2,
                )
                return OperationResult.Failure("Runtime exception thrown while parsing ad", 0, e)
            }
        }
    }

    companion object {
        const val NONE: Int = 0
        /**
         * Compared against the "type" field to pick which wrapper, if any, is applied.
         */
        private const val WEB_TRAFFIC_TYPE: String = "web_traffic"
        private const val MRAID_TYPE: String = "mraid"
    }

    private object Default {
        /**
         * Value in seconds, used when "offer_initiation_timeout_in_seconds" is absent.
         */
        const val OFFER_INITIATION_TIMEOUT_SECONDS: Int = 8
        const val WEBVIEW_TIMEOUT_VALUE_SECONDS: Int = 20 * 60 // 20 minutes
    }

    /**
     * JSON field names read by AdParser. The three CANCELLATION_DIALOG_ keys after
     * CANCELLATION_DIALOG apply inside the nested dialog JSON, not the ad object.
     */
    object Keys {
        const val IDENTIFIER: String = "id"
        const val TYPE: String = "type"
        const val TITLE: String = "title"
        const val DESCRIPTION: String = "description"
        const val PRELOADED_MRAID_PAGE_READY_TIMEOUT: String = "preloaded_mraid_page_ready_timeout"
        const val CATALOG_FRAME_URL: String = "catalog_frame_url"
        const val PRELOAD_PLAYER_URL: String = "preload_player_url"
        const val SKIP_PROSCENIUM: String = "skip_proscenium"
        const val SKIP_THANK_YOU_SCREEN: String = "skip_thank_you_screen"
        const val WEB_TRAFFIC_HEADER: String = "web_traffic_header"
        const val FOOTER: String = "footer"
        const val SHOW_CLOSE_BUTTON: String = "show_close_button"
        const val REWARD_TOKEN: String = "reward_token"
        const val OFFER_INITIATION_TIMEOUT: String = "offer_initiation_timeout_in_seconds"
        const val ALLOWED_ORIENTATION: String = "allowed_orientation"
        const val WEBVIEW_TIMEOUT: String = "webview_timeout"
        const val CANCELLATION_DIALOG: String = "cancellation_dialog"
        const val CANCELLATION_DIALOG_MESSAGE: String = "message"
        const val CANCELLATION_DIALOG_EXIT: String = "exit"
        const val CANCELLATION_DIALOG_CONTINUE: String = "continue"
        const val USER_AGENT: String = "user_agent"
    }
}
