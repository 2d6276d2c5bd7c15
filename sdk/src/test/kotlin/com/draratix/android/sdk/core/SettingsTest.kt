package com.draratix.android.sdk.core

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.standin.StandInAdServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The settings made through DraraTix reach the core script, read back from the requests it sends. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val server = StandInAdServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        server.pointSdkHere()
        server.addPlacement("rewarded_1", "rewarded", JSONObject().put("type", "web_traffic")
            .put("url", server.baseUrl() + "/page").put("audio", true))
    }

    @After
    fun stop() = server.close()

    private fun scriptRead(): JSONObject = JSONObject(server.lastParams!!)

    private fun load() {
        var loaded: Boolean? = null
        DraraTix.getPlacement("rewarded_1").loadAd { loaded = it }
        idleUntil { loaded != null }
    }

    @Test
    fun settingsMadeBeforeInitializeAreWhatTheScriptReads() {
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_DECLINED)
        DraraTix.setAgeRestrictedUser(true)
        DraraTix.enableTestMode()
        DraraTix.setUserExtras("level", "7")
        DraraTix.setUserExtras("gone", "x")
        DraraTix.setUserExtras("gone", null)
        DraraTix.setMediationProvider("mediator", "1.2", "3.4")
        DraraTix.setUnityVersion("2022.3")
        assertTrue(initialize(context).success)

        val read = scriptRead()
        assertEquals(2, read.getInt("consent"))
        assertTrue(read.getBoolean("age_restricted"))
        assertTrue(read.getBoolean("test_mode"))
        assertEquals("7", read.getJSONObject("user_extras").getString("level"))
        assertFalse(read.getJSONObject("user_extras").has("gone"))
        assertEquals("{\"name\":\"mediator\",\"sdk_version\":\"1.2\",\"adapter_version\":\"3.4\"}",
            read.getJSONObject("mediation").getJSONObject("mediator").toString())
        assertEquals("2022.3", read.getJSONObject("unity").getString("unity_version"))
    }

    @Test
    fun consentChangedAfterInitializeReachesTheScript() {
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_DECLINED)
        assertTrue(initialize(context).success)
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_GIVEN)
        load()
        assertEquals(1, scriptRead().getInt("consent"))
    }

    @Test
    fun audioListenerHearsTheScriptsAdStartAndEndAudioAndTheScriptHearsTheVolume() {
        val heard = mutableListOf<String>()
        DraraTix.setAudioAdListener(object : DraraTixIf.DraraTixAudioAdListener {
            override fun onAdAudioStart() { heard += "start" }
            override fun onAdAudioEnd() { heard += "end" }
        })
        assertTrue(initialize(context).success)
        load()
        DraraTix.getPlacement("rewarded_1").showAd(object : DraraTixShowListener {
            override fun onAdStarted(placement: Placement) {}
            override fun onAdImpression(placement: Placement) {}
            override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {}
            override fun onAdClosed(placement: Placement, finished: Boolean) {}
        })
        idleUntil { heard.isNotEmpty() }
        // While the ad's audio plays, a volume change is reported to the script.
        val audio = context.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0)
        context.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        load()
        assertEquals(0.5, scriptRead().getDouble("volume"), 0.05)
        // What the ad's screen reports when it closes.
        DraraTixGlobals.controller!!.activityResultListener.adDismissed(true)
        idleUntil { heard.size == 2 }
        assertEquals(listOf("start", "end"), heard)
    }

    @Test
    fun foregroundAndBackgroundReachTheScript() {
        // What a device does at process start for the provider the manifest declares.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        assertTrue(initialize(context).success)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        load()
        assertTrue(scriptRead().getBoolean("foreground"))
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        load()
        assertEquals(false, scriptRead().getBoolean("foreground"))
    }

    @Test
    fun powerSaveModeChangeReachesTheScript() {
        assertTrue(initialize(context).success)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        load()
        assertTrue(scriptRead().getBoolean("low_power"))
    }
}
