/*
 * Tests how ToyGLSurfaceView ties the surface lifecycle and input to its ToyRenderer. Creating the
 * surface starts a render thread that calls RunProgram and then Redraw, and destroying the surface
 * stops that thread. Touch, hover and key events are queued on the renderer as Event objects.
 * StartView starts the activity and returns the view held by CToyVM.m_glSurfaceView. Drain pops
 * every queued event and formats each one as type(x, y, chars).
 */
package com.NormeDex.Runtime

import android.view.KeyEvent
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

class ToyGLSurfaceViewTest : VMTest() {
    private fun StartView() = Device.StartActivity().let { CToyVM.m_glSurfaceView!!.get()!! }

    private fun Drain(renderer: ToyRenderer) =
        generateSequence { renderer.PopEvent() }.map { "${it.m_event}(${it.m_x}, ${it.m_y}, ${it.m_chars})" }.toList()

    @Test
    fun SurfaceCreatedStartsRenderThreadAndSurfaceDestroyedStopsIt() {
        val view = StartView()
        // This URL can't be fetched, yet the test still expects RunProgram to run and m_sProgURL
        // to end up null.
        CToyVM.m_sProgURL = "not a URL"
        view.surfaceCreated(view.holder)
        view.surfaceChanged(view.holder, 0, 320, 480)
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for the first Redraw, because the render thread runs apart
        // from the test thread.
        while (!VMCalls.m_calls.contains("Redraw") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        view.surfaceDestroyed(view.holder)
        assertNull(CToyVM.m_sProgURL)
        val calls = VMCalls.m_calls.toList()
        // The first call carries the size from surfaceChanged plus the renderer's maximum size.
        assertEquals("RunProgram(320, 480, ${view.m_renderer!!.m_maxWidth}, ${view.m_renderer!!.m_maxHeight})", calls.first())
        // After destruction no further calls may arrive, so the recorded list must be unchanged
        // after a 50 ms pause.
        Thread.sleep(50)
        assertEquals(calls, VMCalls.m_calls)
    }

    @Test
    fun SurfaceDestroyedAtOnceStillStopsRenderThread() {
        val view = StartView()
        // Creation and immediate destruction run on a daemon thread. If they hang, the join times
        // out and the isAlive check fails instead of blocking the run.
        val ui = thread(isDaemon = true) { view.surfaceCreated(view.holder); view.surfaceDestroyed(view.holder) }
        ui.join(5000)
        assertFalse(ui.isAlive)
    }

    @Test
    fun TouchAndHoverBecomeMouseEvents() {
        val view = StartView()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to 2f,
                MotionEvent.ACTION_UP to 3f, MotionEvent.ACTION_CANCEL to 4f)) {
            // onTouchEvent consumes every action. The expected list shows y as x + 10 and CANCEL
            // reported as MouseUp, like UP.
            assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, x + 10, 0)))
        }
        // A hover move, with no press, becomes MouseMove.
        view.onHoverEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 5f, 15f, 0))
        assertEquals(listOf("MouseDown(1.0, 11.0, )", "MouseDrag(2.0, 12.0, )", "MouseUp(3.0, 13.0, )",
            "MouseUp(4.0, 14.0, )", "MouseMove(5.0, 15.0, )"), Drain(view.m_renderer!!))
    }

    @Test
    fun ReleasedKeysBecomeKeyboardEventsAndBackGoesToSystem() {
        val view = StartView()
        for ((code, meta) in listOf(KeyEvent.KEYCODE_F5 to 0, KeyEvent.KEYCODE_ENTER to KeyEvent.META_CTRL_ON,
                KeyEvent.KEYCODE_ENTER to 0, KeyEvent.KEYCODE_A to 0)) {
            // Keys are turned into events on release. F5 and Enter become VK_ names, Ctrl+Enter
            // gets its own name, and a letter becomes its character; every keyboard event has zero
            // coordinates.
            assertTrue(view.onKeyUp(code, KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta)))
        }
        // Back returns false so the system handles it, and it queues no event.
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals(listOf("Keyboard(0.0, 0.0, VK_F5)", "Keyboard(0.0, 0.0, VK_CONTROL_ENTER)",
            "Keyboard(0.0, 0.0, VK_ENTER)", "Keyboard(0.0, 0.0, a)"), Drain(view.m_renderer!!))
    }
}
