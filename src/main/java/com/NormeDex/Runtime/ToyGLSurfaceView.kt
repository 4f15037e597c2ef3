/*
 * Runs an OpenGL ES 3 surface whose EGL display, config and context are set up once in the
 * constructor, while the window surface lives only on a render thread started in surfaceCreated.
 * That thread makes the context current, calls m_renderer's setup once, then its per-frame method
 * until the volatile running flag is cleared. surfaceDestroyed clears the flag and joins the
 * thread, so the EGL surface is released before the holder's surface goes away. Touch, hover and
 * key-up input on the UI thread becomes Event objects pushed to m_renderer for the render thread
 * to drain, and detaching tears down the context and display.
 */
package com.NormeDex.Runtime

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

class ToyGLSurfaceView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    private var renderThread: Thread? = null
    @Volatile private var running = false

    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var eglConfig: EGLConfig? = null

    /**
     * Uses the surface made current in renderLoop, so it is meant to be called from the render
     * thread while the loop runs.
     */
    public fun SwapBuffers() {
        if (running) {
            EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        }
    }

    init {
        holder.addCallback(this)

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        // eglInitialize writes the major version to index 0 and the minor to index 1; the third
        // slot is not written.
        val version = IntArray(3)
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1)

        val configAttribs = intArrayOf(
            EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_NONE
        )
        // Asks for at most one config, the first match in EGL's own ordering; numConfigs receives
        // how many were returned.
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
        eglConfig = configs[0]

        val contextAttribs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
            EGL14.EGL_NONE
        )
        // Version 3 requests an OpenGL ES 3 context, which the config's ES 3 renderability allows.
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The last argument is a stack size hint of 26214400 bytes, 25 MiB, for the render thread.
        val t = Thread(null, { renderLoop() }, "GLRenderThread", 26214400)
        renderThread = t
        // Set before the thread starts, so a surfaceDestroyed that comes during its setup is not
        // overwritten.
        running = true
        t.start()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Pass new size to renderer
        m_renderer?.onSurfaceChanged(width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        running = false
        // Blocks the UI thread until renderLoop leaves its loop, which happens only after the
        // current onDrawFrame returns with its sleep, and has destroyed the EGL surface.
        renderThread?.join()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Destroys the context that renderLoop unbinds at its end, then releases this thread's EGL
        // state.
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            eglContext = EGL14.EGL_NO_CONTEXT
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(eglDisplay)
            eglDisplay = EGL14.EGL_NO_DISPLAY
        }

        EGL14.eglReleaseThread()
    }

    private fun renderLoop() {
        // Created on the render thread from the holder's current surface, so GL calls made by
        // m_renderer work only on this thread.
        eglSurface = EGL14.eglCreateWindowSurface(
            eglDisplay, eglConfig, holder.surface, intArrayOf(EGL14.EGL_NONE), 0
        )
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)

        // Runs once per surface lifetime, since each surfaceCreated starts a new thread.
        m_renderer?.onSurfaceCreated()
        // The loop has no pause of its own; ToyRenderer's onDrawFrame sleeps 8 ms per frame, or
        // 100 ms while it waits for a first size.
        while (running) {
            m_renderer?.onDrawFrame()
        }

        // Unbinding first means the surface is not current when it is destroyed.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
    }

    /**
     * Every use is null-safe, so input and size changes are dropped while it is null.
     */
    var m_renderer: ToyRenderer? = null

    /**
     * Only hover moves are forwarded, and the base handler still runs on every hover event.
     */
    override fun onHoverEvent(a_event: MotionEvent): Boolean {
        val actionMask = a_event.actionMasked
        if (actionMask == MotionEvent.ACTION_HOVER_MOVE) {
            val e = Event()

            e.m_event = EventType.MouseMove
            e.m_x = a_event.x
            e.m_y = a_event.y
            m_renderer?.PushEvent(e)
        }
        return super.onHoverEvent(a_event)
    }
    /**
     * x and y come from the first pointer, so a second finger's POINTER_DOWN reports the first
     * finger's position. Returning true keeps the gesture, so later MOVE and UP events arrive
     * here.
     */
    override fun onTouchEvent(a_event: MotionEvent): Boolean {
        val actionMask = a_event.actionMasked
        when (actionMask) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                val e = Event()

                e.m_event = EventType.MouseDown
                e.m_x = a_event.x
                e.m_y = a_event.y
                m_renderer?.PushEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val e = Event()

                e.m_event = EventType.MouseDrag
                e.m_x = a_event.x
                e.m_y = a_event.y
                m_renderer?.PushEvent(e)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                val e = Event()

                e.m_event = EventType.MouseUp
                e.m_x = a_event.x
                e.m_y = a_event.y
                m_renderer?.PushEvent(e)
            }
        }
        return true
    }

    /**
     * Events are made on key release, so a held key yields one event. Back goes to the base class
     * and pushes nothing.
     */
    override fun onKeyUp(keyCode: Int, a_event: KeyEvent): Boolean {
        val e = Event()

        when(keyCode) {
            KeyEvent.KEYCODE_DEL -> {
                e.m_chars = "VK_BACKSPACE"
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                e.m_chars = "VK_UP"
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                e.m_chars = "VK_DOWN"
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                e.m_chars = "VK_LEFT"
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                e.m_chars = "VK_RIGHT"
            }
            // Ctrl with Enter gets its own name so the receiver can tell it from a plain Enter.
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (a_event.isCtrlPressed) {
                    e.m_chars = "VK_CONTROL_ENTER"
                } else {
                    e.m_chars = "VK_ENTER"
                }
            }
            KeyEvent.KEYCODE_ESCAPE -> {
                e.m_chars = "VK_ESCAPE"
            }
            KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> {
                e.m_chars = "VK_ALT"
            }
            KeyEvent.KEYCODE_PAGE_UP -> {
                e.m_chars = "VK_PAGE_UP"
            }
            KeyEvent.KEYCODE_PAGE_DOWN -> {
                e.m_chars = "VK_PAGE_DOWN"
            }
            KeyEvent.KEYCODE_MOVE_HOME -> {
                e.m_chars = "VK_HOME"
            }
            KeyEvent.KEYCODE_MOVE_END -> {
                e.m_chars = "VK_END"
            }
            KeyEvent.KEYCODE_INSERT -> {
                e.m_chars = "VK_INSERT"
            }
            KeyEvent.KEYCODE_FORWARD_DEL -> {
                e.m_chars = "VK_DELETE"
            }
            KeyEvent.KEYCODE_F1 -> {
                e.m_chars = "VK_F1"
            }
            KeyEvent.KEYCODE_F2 -> {
                e.m_chars = "VK_F2"
            }
            KeyEvent.KEYCODE_F3 -> {
                e.m_chars = "VK_F3"
            }
            KeyEvent.KEYCODE_F4 -> {
                e.m_chars = "VK_F4"
            }
            KeyEvent.KEYCODE_F5 -> {
                e.m_chars = "VK_F5"
            }
            KeyEvent.KEYCODE_F6 -> {
                e.m_chars = "VK_F6"
            }
            KeyEvent.KEYCODE_F7 -> {
                e.m_chars = "VK_F7"
            }
            KeyEvent.KEYCODE_F8 -> {
                e.m_chars = "VK_F8"
            }
            KeyEvent.KEYCODE_F9 -> {
                e.m_chars = "VK_F9"
            }
            KeyEvent.KEYCODE_F10 -> {
                e.m_chars = "VK_F10"
            }
            KeyEvent.KEYCODE_F11 -> {
                e.m_chars = "VK_F11"
            }
            KeyEvent.KEYCODE_F12 -> {
                e.m_chars = "VK_F12"
            }
            KeyEvent.KEYCODE_BACK -> {
                return super.onKeyUp(keyCode, a_event)
            }
            else -> {
                // For keys with no character, such as Shift, unicodeChar is 0, which gives a
                // one-character string of code 0.
                e.m_chars = a_event.unicodeChar.toChar().toString()
            }
        }
        e.m_event = EventType.Keyboard
        m_renderer?.PushEvent(e)
        return true
    }
}
