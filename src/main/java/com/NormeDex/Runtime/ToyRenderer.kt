package com.NormeDex.Runtime

import kotlin.collections.ArrayDeque

/**
 * Bridges the UI thread and the render thread: events are queued under a lock, sizes are staged
 * fields under another.
 */
class ToyRenderer(maxWidth: Int, maxHeight: Int) {
    var m_firstTime = true
    var m_maxWidth = maxWidth
    var m_maxHeight = maxHeight
    var m_width: Int? = null
    var m_height: Int? = null

    fun PushEvent(a_event: Event) {
        synchronized(m_event_lock) {
            m_events.addLast(a_event)
        }
    }

    fun PopEvent(): Event? {
        synchronized(m_event_lock) {
            return m_events.removeFirstOrNull()
        }
    }

    fun onSurfaceCreated() {
        CToyVM.DownloadProgramFile()
    }

    fun onSurfaceChanged(a_width: Int, a_height: Int) {
        synchronized(m_size_lock) {
            m_width = a_width
            m_height = a_height
        }
    }

    fun onDrawFrame() {
        // The staged size is read and cleared under one lock, so each size change is applied once
        // and one arriving meanwhile waits for the next frame.
        val (width, height) = synchronized(m_size_lock) {
            Pair(m_width, m_height).also { m_width = null; m_height = null }
        }
        // Waits for the first size before starting the program, polling every 100 ms.
        if (m_firstTime && (width == null || height == null)) {
            Thread.sleep(100)
            return
        }

        if (width != null && height != null) {
            if (m_firstTime) {
                m_firstTime = false
                CToyVM.UnFixOrientation()
                CToyVM.RunProgram(width, height, m_maxWidth, m_maxHeight)
            } else {
                CToyVM.SetSize(width, height)
            }
        }

        // Drains every queued event each frame, in arrival order, before redrawing.
        var e = PopEvent()
        while (e != null) {
            if (e.m_event == EventType.MouseUp) {
                CToyVM.OnMouseUp(e.m_x, e.m_y)
            } else if (e.m_event == EventType.MouseDown) {
                CToyVM.OnMouseDown(e.m_x, e.m_y)
            } else if (e.m_event == EventType.MouseDrag) {
                CToyVM.OnMouseDrag(e.m_x, e.m_y)
            } else if (e.m_event == EventType.MouseMove) {
                CToyVM.OnMouseMove(e.m_x, e.m_y)
            } else if (e.m_event == EventType.Keyboard) {
                CToyVM.OnKeyboard(e.m_chars)
            }
            e = PopEvent()
        }

        CToyVM.Redraw()
        // Pauses 8 ms per frame, capping the loop near 125 frames per second before the cost of
        // Redraw.
        Thread.sleep(8)
    }

    val m_events = ArrayDeque<Event>()
    val m_event_lock = Object()
    val m_size_lock = Object()
}
