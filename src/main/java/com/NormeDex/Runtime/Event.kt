/*
 * Mutable record of one input event: its position, kind and typed characters.
 */
package com.NormeDex.Runtime

class Event {
    var m_x: Float = 0.0f
    var m_y: Float = 0.0f
    var m_event: EventType = EventType.NoEvent
    var m_chars = ""
}
