package com.NormeDex.Runtime

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.math.max

class MainActivityTest : VMTest() {
    /**
     * Shorthand for a VIEW intent on a URI string, as a link or file opener would deliver it.
     */
    private fun View(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun StartOnEs32ShowsSurfaceSizedToLargerWindowSide() {
        val activity = Device.StartActivity().get()
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ToyGLSurfaceView
        val metrics = activity.resources.displayMetrics
        // The renderer's maximum size is square at the larger window side, so a 480×800 window
        // gives 800 for both.
        val maxSize = max(metrics.widthPixels, metrics.heightPixels)
        assertEquals(maxSize, view.m_renderer!!.m_maxWidth)
        assertEquals(maxSize, view.m_renderer!!.m_maxHeight)
    }

    @Test
    fun StartWithoutEs32ShowsToastAndNoSurface() {
        val activity = Device.StartActivity(supportsEs32 = false).get()
        assertEquals("This device does not support OpenGL ES 3.2", ShadowToast.getTextOfLatestToast())
        // Without ES 3.2, no child view is added to the content frame at all.
        assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }

    @Test
    fun BackMovesTaskToBackAndInsetsPadBelowActionBarAboveKeyboard() {
        val activity = Device.StartActivity().get()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)

        val content = activity.findViewById<View>(android.R.id.content)
        // The expected extra top padding is 56 dp of action bar, converted to pixels with the
        // display density.
        val actionBarHeight = (56 * activity.resources.displayMetrics.density).toInt()
        // The bottom padding is the larger of the keyboard inset and the system-bar bottom: an IME
        // inset of 300 beats 40, while 10 leaves the bar's 40. The top adds the action bar to the
        // bar's 20, and left and right pass through unchanged.
        for ((ime, padding) in listOf(300 to listOf(1, 20 + actionBarHeight, 3, 300), 10 to listOf(1, 20 + actionBarHeight, 3, 40))) {
            ViewCompat.dispatchApplyWindowInsets(content, WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 20, 3, 40))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, ime)).build())
            assertEquals(padding, listOf(content.paddingLeft, content.paddingTop, content.paddingRight, content.paddingBottom))
        }
    }

    @Test
    fun ContentProgramIsCopiedToProgramFile() {
        val bytes = byteArrayOf(1, 0, -1, 42)
        val uri = Uri.parse("content://files/demo.tbexe")
        // The shadow content resolver answers requests to open this URI with these bytes, as a
        // document provider would.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        Device.StartActivity(Intent(Intent.ACTION_VIEW, uri))
        // The copy must be byte-exact, including zero and negative bytes, and the source URI is
        // kept in m_uri.
        assertArrayEquals(bytes, File(CToyVM.GetProgramFilePath()).readBytes())
        assertEquals(uri, CToyVM.m_uri)
    }

    @Test
    fun StaleProgramFileIsDeletedWhenIntentHasNone() {
        val stale = File(RuntimeEnvironment.getApplication().filesDir, "prog.tbexe")
        // Writes a leftover program file. A start whose intent carries no program must delete it
        // and leave both m_uri and m_sProgURL null.
        stale.writeBytes(byteArrayOf(7))
        Device.StartActivity()
        assertFalse(stale.exists())
        assertNull(CToyVM.m_uri)
        assertNull(CToyVM.m_sProgURL)
    }

    @Test
    fun HttpProgramIsDownloadedWhenSurfaceIsCreated() {
        val bytes = byteArrayOf(9, 8, 7)
        val server = Device.Serve(bytes)
        try {
            val url = Device.Url(server, "/prog.tbexe")
            Device.StartActivity(View(url))
            // At start the URL is only remembered in m_sProgURL; nothing has been fetched yet.
            assertEquals(url, CToyVM.m_sProgURL)
            // Calling onSurfaceCreated directly runs the fetch on the test thread. After it
            // returns, the bytes are in the program file and m_sProgURL is null.
            CToyVM.m_glSurfaceView!!.get()!!.m_renderer!!.onSurfaceCreated()
            assertArrayEquals(bytes, File(CToyVM.GetProgramFilePath()).readBytes())
            assertNull(CToyVM.m_sProgURL)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun NormedexLinkBecomesProgramServerUrl() {
        Device.StartActivity(View("normedex://42"))
        assertEquals("https://programs.example/get.php?id=42", CToyVM.m_sProgURL)
        assertEquals(Uri.parse("normedex://42"), CToyVM.m_uri)
    }

    @Test
    fun NewIntentRestartsForAnotherOrUnknownProgramAndKeepsSameOne() {
        // Each case starts a fresh activity and then delivers a second intent. A link to another
        // program, or an intent naming no program, must finish the activity and start the new
        // intent. The same link again keeps the activity running and starts nothing.
        for ((first, next, restarts) in listOf(
                Triple(View("normedex://1"), View("normedex://2"), true),
                Triple(null, Intent(Intent.ACTION_MAIN), true),
                Triple(View("normedex://1"), View("normedex://1"), false))) {
            val controller = Device.StartActivity(first)
            controller.newIntent(next)
            val activity = controller.get()
            assertEquals(restarts, activity.isFinishing)
            assertEquals(if (restarts) next else null, shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun KeyboardMenuItemShowsSoftKeyboard() {
        val activity = Device.StartActivity().get()
        // The keyboard entry of the options menu must be handled and must leave the soft keyboard
        // shown.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.keyboard))
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertTrue(shadowOf(imm).isSoftInputVisible)
    }
}
