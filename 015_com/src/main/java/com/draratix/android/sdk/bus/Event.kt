package com.draratix.android.sdk.bus

/**
 * Base class for bus events. Event payloads are kept as strings; the parser
 * methods are free functions.
 */
open class Event(val identifier: String) {
    /**
     * Returned by a factory when a payload cannot be parsed; the bus logs it instead of emitting
     * it.
     */
    data class InvalidEvent(val id: String, val error: String): Event(id)
}
