package com.draratix.android.sdk.utility

import com.draratix.standin.StandInAdServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageCacheManagerTest {

    @Test
    fun anImageThatCannotBeFetchedIsReportedAsAFailure() {
        val calls = mutableListOf<String>()
        val done = CountDownLatch(1)
        StandInAdServer().use { server ->
            // the stand-in answers 404 for a path it does not serve
            ImageCacheManager(RuntimeEnvironment.getApplication()).fetchAndNotify(server.baseUrl() + "/missing.png",
                object : ImageCacheManager.OnImageLoadedListener {
                    override fun onImageLoaded(url: String, opaqueData: Any?) { calls += "loaded"; done.countDown() }
                    override fun onLoadFailure(url: String, opaqueData: Any?) { calls += "failure"; done.countDown() }
                }, null)
            assertTrue(done.await(30, TimeUnit.SECONDS))
        }
        assertEquals(listOf("failure"), calls)
    }
}
