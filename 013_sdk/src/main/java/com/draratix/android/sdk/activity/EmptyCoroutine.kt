/*
 * A suspend function that does nothing and returns at once.
 */
package com.draratix.android.sdk.activity

class EmptyCoroutine {
    suspend fun run() {
        // nothing
    }
}
