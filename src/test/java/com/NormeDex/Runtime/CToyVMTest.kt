/*
 * Exercises CToyVM's static hooks against a running MainActivity: program name and cursor,
 * orientation locks, sound playback through MediaPlayer, and HTTP download. Each test first starts
 * the activity through Device, since these calls act on the activity and the GL surface it
 * creates. Before checking an effect, the tests run Device.Idle so that work queued on the main
 * looper has run.
 */
package com.NormeDex.Runtime

import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.view.PointerIcon
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State

class CToyVMTest : VMTest() {
    @Test
    fun ProgramNameAndCursorReachActivity() {
        val activity = Device.StartActivity().get()
        CToyVM.SetProgramName("Demo")
        CToyVM.SetCursor("hand")
        // Idle runs the queued main-looper work before the title and the pointer icon are read.
        Device.Idle()
        assertEquals("Demo", activity.title)
        assertEquals(PointerIcon.getSystemIcon(activity, PointerIcon.TYPE_HAND), CToyVM.m_glSurfaceView!!.get()!!.pointerIcon)
    }

    @Test
    fun OrientationIsFixedAndUnfixed() {
        val activity = Device.StartActivity().get()
        CToyVM.FixLandscapeOrientation()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        CToyVM.FixCurrentOrientation()
        val metrics = activity.resources.displayMetrics
        // The fixed orientation follows the display's current shape, so 1280×720 pixels locks
        // landscape. Because the test uses a strict >, equal width and height fall to portrait.
        assertEquals(if (metrics.widthPixels > metrics.heightPixels) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        CToyVM.UnFixOrientation()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.requestedOrientation)
    }

    @Test
    fun PlaySoundQueuesPlayingPlayerAndStopSoundsReleasesIt() {
        Device.StartActivity()
        // With no media info the player can't be prepared, and MediaPlayer.create gives null.
        CToyVM.PlaySound(byteArrayOf(9))
        Device.Idle()
        val players = mutableListOf<MediaPlayer>()
        // From here the shadow can prepare players, and the create listener captures each
        // MediaPlayer so its state can be inspected. single() also requires that exactly one
        // player was captured.
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo() }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        CToyVM.PlaySound(byteArrayOf(1, 2, 3))
        Device.Idle()
        assertEquals(State.STARTED, shadowOf(players.single()).state)
        // After StopSounds, the shadow reports the captured player in the END state.
        CToyVM.StopSounds()
        Device.Idle()
        assertEquals(State.END, shadowOf(players.single()).state)
    }

    @Test
    fun DownloadFileReturnsServedBytesOrNull() {
        val bytes = byteArrayOf(5, 6, 7)
        val server = Device.Serve(bytes)
        try {
            // The served path returns the exact bytes. Any other path gets a 404 from
            // Device.Serve, and the test expects DownloadFile to return null for it.
            assertArrayEquals(bytes, CToyVM.DownloadFile(Device.Url(server, "/prog.tbexe")))
            assertNull(CToyVM.DownloadFile(Device.Url(server, "/missing")))
        } finally {
            // stop(0) shuts the server down without a grace period, and it runs even if an
            // assertion failed.
            server.stop(0)
        }
    }
}
