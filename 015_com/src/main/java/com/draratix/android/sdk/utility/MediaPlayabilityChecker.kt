/*
 * Checks whether MediaPlayer can prepare a media path. It also reads a URL string from JSON,
 * falling back to a default when the value is absent, empty, not a valid URL or not convertible to
 * a URI.
 */
package com.draratix.android.sdk.utility

import android.media.MediaPlayer
import com.draratix.android.sdk.analytics.CecErrorReporter
import java.io.IOException
import java.net.URISyntaxException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

object MediaPlayabilityChecker {

    /**
     * Returns true only when the player is created and prepare() completes synchronously. Any
     * exception on the way yields false.
     */
    fun isMediaPlayable(mediaFilePath: String): Boolean {
        val mediaPlayer = try {
            MediaPlayer()
        } catch (e: Exception) {
            return false
        }

        try {
            mediaPlayer.setDataSource(mediaFilePath)
            mediaPlayer.prepare()
        } catch (e: Exception) {
            return false
        } finally {
            // Runs in finally so the player is released on both success and failure.
            mediaPlayer.release()
        }
        return true
    }

    fun getValidUrl(
        json: JSONObject,
        key: String,
        defaultUrl: String,
        loggingEnabled: Boolean,
        clientErrorController: CecErrorReporter
    ): String {
        try {
            json[key]
        } catch (e: JSONException) {
            return defaultUrl
        }

        val urlString = json.getStringOrNull(key)
        if (urlString.isNullOrEmpty()) {
            DraraTixLog.d("URL for $key is null or empty")
            return defaultUrl
        }

        val urlObj = try {
            URL(urlString)
        } catch (e: IOException) {
            if (loggingEnabled) {
                DraraTixLog.e("URL for $key is invalid")
                clientErrorController.reportError(
                    ErrorType.HYPRErrorTypeJSONParsingFailure,
                    "URL for $key is invalid",
                    3
                )
            }
            return defaultUrl
        }

        try {
            urlObj.toURI()
        } catch (e: URISyntaxException) {
            if (loggingEnabled) {
                DraraTixLog.e("URL for $key contains invalid characters")
                clientErrorController.reportError(
                    ErrorType.HYPRErrorTypeJSONParsingFailure,
                    "URL for $key contains invalid characters",
                    3
                )
            }
            return defaultUrl
        }

        return urlString
    }
}
