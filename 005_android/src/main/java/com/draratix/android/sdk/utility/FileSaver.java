/*
 * Declares one save call that takes a Kotlin continuation and returns an Object, the shape of a
 * suspending save.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface FileSaver {
    Object saveFile(Context context, String imagePath, Continuation<? super Unit> continuation);
}
