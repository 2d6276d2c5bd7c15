package com.draratix.android.sdk.extensions

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Reads this stream completely as UTF-8 encoded text and closes it afterwards.
 *
 * @return the content read from this stream as text.
 */
fun InputStream.readText(): String = bufferedReader(Charsets.UTF_8).use(BufferedReader::readText)
