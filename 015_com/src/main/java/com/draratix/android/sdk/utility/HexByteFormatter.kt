package com.draratix.android.sdk.utility

/**
 * Formats a byte value into a (hex)adecimal string
 */
object HexByteFormatter : (Byte) -> String {
    override fun invoke(byteValue: Byte): String {
        // Formats as two lowercase hex digits. Negative bytes format by their unsigned value
        // through Formatter's byte handling, e.g. -1 gives "ff".
        return String.format("%02x", byteValue)
    }
}
