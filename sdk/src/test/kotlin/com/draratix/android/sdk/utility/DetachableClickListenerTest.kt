package com.draratix.android.sdk.utility

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DetachableClickListenerTest {

    @Test
    fun dialogClicksReachTheDelegateOnlyWhileTheDialogWindowIsAttached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var clicks = 0
        val listener = DetachableClickListener(DialogInterface.OnClickListener { _, _ -> clicks++ })
        val dialog = AlertDialog.Builder(activity).setPositiveButton("OK", listener).create()
        dialog.show()
        listener.clearOnDetach(dialog)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, clicks)

        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, clicks)
    }
}
