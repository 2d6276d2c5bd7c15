package com.draratix.android.sdk.utility

import android.os.Looper
import com.draratix.android.sdk.core.js.JavaScriptEngine
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeTimerManagerTest {

    @Test
    fun restartingATimerRunsOnlyTheNewCallbackAtTheNewDelay() {
        val scope = MainScope()
        JavaScriptEngine().use { engine ->
            engine.evaluate("var fired = [];")
            val timers = NativeTimerManager(engine, scope)
            timers.startNativeTimer("t", 1_000, "fired.push('first');")
            timers.startNativeTimer("t", 5_000, "fired.push('second');")
            val fired = { engine.evaluateScriptForResponse("fired.join(',')").toString() }

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
            assertEquals("", fired())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000))
            assertEquals("second", fired())
        }
        scope.cancel()
    }
}
