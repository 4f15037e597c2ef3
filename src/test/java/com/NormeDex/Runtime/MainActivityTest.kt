package com.NormeDex.Runtime

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.math.max

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun StartOnEs32ShowsSurfaceSizedToLargerWindowSide() {
        val activity = Device.StartActivity().get()
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ToyGLSurfaceView
        val metrics = activity.resources.displayMetrics
        val maxSize = max(metrics.widthPixels, metrics.heightPixels)
        assertEquals(maxSize, view.m_renderer!!.m_maxWidth)
        assertEquals(maxSize, view.m_renderer!!.m_maxHeight)
    }

    @Test
    fun StartWithoutEs32ShowsToastAndNoSurface() {
        val activity = Device.StartActivity(supportsEs32 = false).get()
        assertEquals("This device does not support OpenGL ES 3.2", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
