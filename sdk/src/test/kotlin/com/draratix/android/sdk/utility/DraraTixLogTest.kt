package com.draratix.android.sdk.utility

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraraTixLogTest {

    @Test
    fun capturesEveryCallFormForErrorReportsAndKeepsOnlyTheTail() {
        DraraTixLog.resetLoggedMessages()
        DraraTixLog.v("UpdateController", "rollback received")
        DraraTixLog.d("one-argument call")
        DraraTixLog.w("pool failed", IllegalStateException("boom"))
        val captured = DraraTixLog.loggedMessages
        assertTrue(captured.contains("rollback received\n"))
        assertTrue(captured.contains("one-argument call\n"))
        assertTrue(captured.contains("pool failed java.lang.IllegalStateException: boom\n"))

        repeat(20) { DraraTixLog.d("filler line $it ".padEnd(60, '.')) }
        DraraTixLog.d("newest")
        val tail = DraraTixLog.loggedMessages
        assertFalse(tail.contains("rollback received"))
        assertTrue(tail.endsWith("newest\n"))
        assertTrue(tail.length <= 800 + "newest\n".length)
    }
}
