package com.NormeDex.Runtime

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's part under Robolectric, which the Android system and GPU would play: loads the VM
 * stand-in (target/native/libRuntime.so, on java.library.path by the pom) for code that reaches
 * CToyVM before MainActivity loads it, sets the EGL constants that Android's native class init
 * would, and reports OpenGL ES 3.2 or less.
 */
object Device {
    init {
        System.loadLibrary("Runtime")
    }

    private fun <T> NoHandle(type: Class<T>): T =
        ReflectionHelpers.callConstructor(type, ClassParameter.from(Long::class.javaPrimitiveType, 0L))

    fun StartActivity(intent: Intent? = null, supportsEs32: Boolean = true): ActivityController<MainActivity> {
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_DISPLAY", NoHandle(EGLDisplay::class.java))
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_CONTEXT", NoHandle(EGLContext::class.java))
        ReflectionHelpers.setStaticField(EGL14::class.java, "EGL_NO_SURFACE", NoHandle(EGLSurface::class.java))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        val activityManager = controller.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setDeviceConfigurationInfo(
            ConfigurationInfo().apply { reqGlEsVersion = if (supportsEs32) 0x30002 else 0x30001 })
        return controller.setup()
    }
}
