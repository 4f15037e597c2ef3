/*
 * Kinds of input an Event can carry; NoEvent is the default.
 */
package com.NormeDex.Runtime

enum class EventType {
    NoEvent,
    MouseUp,
    MouseDown,
    MouseDrag,
    MouseMove,
    Keyboard
}
