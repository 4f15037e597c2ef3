package com.NormeDex.Runtime

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.net.InetSocketAddress

/**
 * The device's part under Robolectric, which the Android system and GPU would play: sets the EGL
 * constants that Android's native class init would, and reports OpenGL ES 3.2 or less. The VM
 * stand-in is target/native/libRuntime.so, which the pom puts on java.library.path, where
 * MainActivity's System.loadLibrary finds it.
 */
object Device {
    /**
     * Wraps native handle 0 in an EGL handle object, the kind of value the EGL_NO_ constants hold.
     */
    private fun <T> NoHandle(type: Class<T>): T =
        ReflectionHelpers.callConstructor(type, ClassParameter.from(Long::class.javaPrimitiveType, 0L))

    init {
        // Robolectric skips EGL14's native class init, so without this these fields would stay
        // null.
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_DISPLAY", NoHandle(EGLDisplay::class.java))
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_CONTEXT", NoHandle(EGLContext::class.java))
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_SURFACE", NoHandle(EGLSurface::class.java))
    }

    fun StartActivity(intent: Intent? = null, supportsEs32: Boolean = true): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        val activityManager = controller.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low:
        // 0x30002 is 3.2, 0x30001 is 3.1, just under what MainActivity requires.
        shadowOf(activityManager).setDeviceConfigurationInfo(
            ConfigurationInfo().apply { reqGlEsVersion = if (supportsEs32) 0x30002 else 0x30001 })
        // setup runs onCreate, which reads this configuration, so it must be in place first.
        return controller.setup()
    }

    /** Runs what is queued on the main looper, as Android would between events. */
    fun Idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A local server that serves bytes at /prog.tbexe; other paths answer 404. */
    fun Serve(bytes: ByteArray): HttpServer {
        // Port 0 lets the OS pick a free port, which Url reads back; backlog 0 means the system
        // default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/prog.tbexe") { exchange ->
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server
    }

    fun Url(server: HttpServer, path: String) = "http://127.0.0.1:${server.address.port}$path"
}
