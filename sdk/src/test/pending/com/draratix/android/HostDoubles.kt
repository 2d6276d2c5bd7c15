package com.draratix.android

import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.standin.StandInAdServer
import java.lang.reflect.Proxy
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * A double of a host callback interface (the hosts give only the interface): each call is written
 * to [events] by its method name; [answer] gives what a call returns and sees its arguments.
 */
inline fun <reified T> recorder(
    events: MutableList<String>,
    noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }
): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
    if (method.declaringClass == Any::class.java) {
        when (method.name) { "equals" -> proxy === args[0]; "hashCode" -> System.identityHashCode(proxy); else -> T::class.java.simpleName }
    } else {
        events += method.name
        answer(method.name, args ?: arrayOf())
    }
} as T

/** Runs the main looper until [done], while the SDK talks to the ad service stand-in. */
fun idleUntil(what: () -> Any, done: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("no answer; heard ${what()}")
}

/**
 * The ad service stand-in on loopback, the SDK pointed at it: one for all tests, as the SDK and the
 * adapters keep their initialization for the process.
 */
val adServer: StandInAdServer by lazy { StandInAdServer().also { DraraTixProperties.baseUrl = it.baseUrl() } }
