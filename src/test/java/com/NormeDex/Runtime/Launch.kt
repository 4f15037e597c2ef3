package com.NormeDex.Runtime

import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start, not a test: `mvn -q test -Dtest=Launch [-Dprogram=FILE|URL]`. Plays the system's
 * part on Robolectric: delivers the program as a VIEW intent (a local file as a content:// URI, a
 * URL or normedex:// link as it is, none for a plain launcher start) to MainActivity on an OpenGL ES
 * 3.2 device, creates and sizes its surface, sends one touch and one key once the program runs,
 * destroys the surface and prints what came of it. The VM stand-in prints each call it gets.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun Run() {
        // With no property there is no intent, as for a plain launcher start.
        val program = System.getProperty("program").orEmpty()
        val file = File(program)
        val intent = when {
            program.isEmpty() -> null
            // Only an existing regular file goes through a content URI; anything else, such as a
            // URL or a normedex link, is passed as parsed.
            file.isFile -> Uri.parse("content://launcher/${file.name}").let { uri ->
                shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, file.inputStream())
                Intent(Intent.ACTION_VIEW, uri)
            }
            else -> Intent(Intent.ACTION_VIEW, Uri.parse(program))
        }
        val activity = Device.StartActivity(intent).get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        println("program URL: ${CToyVM.m_sProgURL}")
        // The content may have no surface view; then only the summary below is printed.
        val view = content.getChildAt(0) as? ToyGLSurfaceView
        if (view != null) {
            val metrics = activity.resources.displayMetrics
            // Robolectric never creates the surface itself, so the callbacks are driven by hand at
            // full window size.
            view.surfaceCreated(view.holder)
            view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels)
            // Waits up to a minute for the renderer's first frame, which starts the program,
            // before any input is sent.
            val deadline = System.currentTimeMillis() + 60000
            while (view.m_renderer!!.m_firstTime && System.currentTimeMillis() < deadline) Thread.sleep(10)
            val x = metrics.widthPixels / 2f
            val y = metrics.heightPixels / 2f
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            // The release comes 10 ms after the press, both at the centre of the screen.
            view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
            view.onKeyUp(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
            // Gives the render thread time to take the queued events before the surface goes away.
            Thread.sleep(100)
            view.surfaceDestroyed(view.holder)
        }
        // Runs what the VM posted to the UI thread, such as the title, before it is reported.
        Device.Idle()
        println("title: ${activity.title}")
        println("content view: ${content.getChildAt(0)?.javaClass?.name}")
        val programFile = File(CToyVM.GetProgramFilePath())
        println("program file: " + if (programFile.exists()) "$programFile (${programFile.length()} bytes)" else "none")
    }
}
