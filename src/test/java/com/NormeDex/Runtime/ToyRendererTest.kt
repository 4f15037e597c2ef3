/*
 * Calls ToyRenderer's frame callbacks directly on the test thread and checks the order of the JNI
 * calls that VMCalls records. The expected order is: nothing before a size is known, one
 * RunProgram on the first frame after a size, SetSize on later size changes, and queued events
 * handed over before each Redraw.
 */
package com.NormeDex.Runtime

import org.junit.Assert.assertEquals
import org.junit.Test

class ToyRendererTest : VMTest() {
    private val m_calls = VMCalls.m_calls

    @Test
    fun RunLoopStartsProgramOnceAfterFirstSizeThenSetsSize() {
        val renderer = ToyRenderer(800, 800)
        // With no size known yet, a frame makes no VM call.
        renderer.onDrawFrame()
        assertEquals(listOf<String>(), m_calls)
        renderer.onSurfaceChanged(320, 480)
        renderer.onDrawFrame()
        renderer.onDrawFrame()
        renderer.onSurfaceChanged(480, 320)
        renderer.onDrawFrame()
        // RunProgram carries the first size plus the constructor's 800×800 maximum. Later size
        // changes arrive as SetSize before the next Redraw.
        assertEquals(listOf("RunProgram(320, 480, 800, 800)", "Redraw", "Redraw", "SetSize(480, 320)", "Redraw"), m_calls)
    }

    @Test
    fun EachFrameDrainsQueuedEventsInOrder() {
        val renderer = ToyRenderer(800, 800)
        renderer.onSurfaceChanged(320, 480)
        renderer.onDrawFrame()
        // Clears the start-up calls so that only event dispatch and redraws remain.
        m_calls.clear()
        for ((type, x) in listOf(EventType.MouseDown to 1f, EventType.MouseDrag to 2f, EventType.MouseMove to 3f,
                EventType.MouseUp to 4f, EventType.Keyboard to 5f, EventType.NoEvent to 6f)) {
            renderer.PushEvent(Event().apply { m_event = type; m_x = x; m_y = x; m_chars = "k" })
        }
        renderer.onDrawFrame()
        renderer.onDrawFrame()
        assertEquals(listOf("OnMouseDown(1.0, 1.0)", "OnMouseDrag(2.0, 2.0)", "OnMouseMove(3.0, 3.0)",
            "OnMouseUp(4.0, 4.0)", "OnKeyboard(k)", "Redraw", "Redraw"), m_calls)
    }
}
