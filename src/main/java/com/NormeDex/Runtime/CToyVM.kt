/*
 * Connects a native runtime with the Android app. The companion object holds static references to
 * the activity and GL surface view, plus the files directory and a pending program URL. It
 * declares native entry points for input, resizing, redraw and running a program, and offers
 * @JvmStatic callbacks for the native side. Cursor, program-name, sound and file-dialog requests
 * become Message objects sent to the activity's m_messageHandler, while orientation changes set
 * requestedOrientation directly. The activity and view are held weakly, so these callbacks do
 * nothing once they are gone, and most of them swallow exceptions.
 */
package com.NormeDex.Runtime

import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Message
import android.util.TypedValue
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URL
import java.nio.channels.Channels
import kotlin.math.roundToInt

class CToyVM {
    companion object {
        /**
         * Held weakly so this static field does not keep the activity alive; every use goes
         * through get() and tolerates null.
         */
        var m_activity: WeakReference<MainActivity>? = null
        var m_uri: Uri?=null
        var m_sProgURL: String? = null
        /**
         * Base directory for GetFilePath, also returned to native code by GetFilesDir; set it
         * before either is used.
         */
        var m_sFilesDir: String = ""
        var m_glSurfaceView: WeakReference<ToyGLSurfaceView>? = null

        /**
         * These are implemented in a native library, which must be loaded before any of them is
         * called or the JVM throws UnsatisfiedLinkError.
         */
        @JvmStatic external fun SetCallbackResult(sResult:String?)
        @JvmStatic external fun OnMouseUp(x:Float, y:Float):Boolean
        @JvmStatic external fun OnMouseDown(x:Float, y:Float):Boolean
        @JvmStatic external fun OnMouseDrag(x:Float, y:Float):Boolean
        @JvmStatic external fun OnMouseMove(x:Float, y:Float):Boolean
        @JvmStatic external fun OnKeyboard(chars:String):Boolean
        @JvmStatic external fun Redraw():Boolean
        @JvmStatic external fun SetSize(width:Int, height:Int):Boolean
        @JvmStatic external fun RunProgram(width:Int, height:Int, maxwidth:Int, maxheight:Int):Boolean

        @JvmStatic fun SetCursor(name: String) {
            try {
                // The request is queued on the activity's handler rather than applied here, so the
                // cursor changes when that handler processes it; if the activity is gone, nothing
                // is sent.
                val msg = Message()
                msg.what = MSG_SET_CURSOR
                msg.obj = name
                val activity = m_activity?.get()
                activity?.m_messageHandler?.sendMessage(msg)
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun FixLandscapeOrientation() {
            try {
                m_activity?.get()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun FixPortraitOrientation() {
            try {
                m_activity?.get()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: java.lang.Exception) {

            }
        }

        /**
         * Locks to whichever orientation the display has now; for example, 1920 by 1080 pixels
         * locks landscape, and a square display falls to portrait because the test is strictly
         * greater.
         */
        @JvmStatic fun FixCurrentOrientation() {
            try {
                val metrics = m_activity?.get()?.resources?.displayMetrics
                metrics?.let { 
                    if( it.widthPixels > it.heightPixels ) {
                        FixLandscapeOrientation()
                    } else {
                        FixPortraitOrientation()
                    }
                }
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun UnFixOrientation() {
            try {
                m_activity?.get()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun SetProgramName(name:String){
            try {
                val msg = Message()
                msg.what = MSG_SET_PROGRAM_NAME
                msg.obj = name
                val activity = m_activity?.get()
                activity?.m_messageHandler?.sendMessage(msg)
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun PlaySound(sound:ByteArray) {
            try {
                val msg = Message()
                msg.what = MSG_PLAY_SOUND
                msg.obj = sound
                val activity = m_activity?.get()
                activity?.m_messageHandler?.sendMessage(msg)
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun StopSounds() {
            try {
                val msg = Message()
                msg.what = MSG_STOP_SOUNDS
                val activity = m_activity?.get()
                activity?.m_messageHandler?.sendMessage(msg)
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun SwapBuffers() {
            try {
                m_glSurfaceView?.get()?.SwapBuffers()
            } catch (e: java.lang.Exception) {

            }
        }

        @JvmStatic fun GetFilesDir():String {
            return m_sFilesDir
        }

        /**
         * Converts 16sp to pixels with the system display metrics; for example, a scaled density
         * of 2.0 gives 32 pixels, rounded to the nearest integer.
         */
        @JvmStatic fun GetDefaultFontSize():Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f,
                Resources.getSystem().displayMetrics).roundToInt()
        }

        /**
         * Unlike the callbacks above, this is not wrapped in try, so an exception here reaches the
         * caller.
         */
        @JvmStatic fun GetSaveFile(sExtension: String?) {
            val msg = Message()
            msg.what = MSG_GET_SAVEFILE
            msg.obj = sExtension
            val activity = m_activity?.get()
            activity?.m_messageHandler?.sendMessage(msg)
        }

        @JvmStatic fun GetOpenFile(sExtension: String?) {
            val msg = Message()
            msg.what = MSG_GET_OPENFILE
            msg.obj = sExtension
            val activity = m_activity?.get()
            activity?.m_messageHandler?.sendMessage(msg)
        }

        /**
         * Blocks the calling thread while it reads the whole response into memory in 1024-byte
         * chunks; it returns null for a null URL, a null stream or any exception.
         */
        @JvmStatic fun DownloadFile(sUrl: String?): ByteArray? {
            sUrl?.let {
                try {
                    val input = URL(it).openStream()
                    input?.use { inputIt ->
                        val bin = BufferedInputStream(inputIt)
                        val bout = ByteArrayOutputStream()
                        val data = ByteArray(1024)
                        var len = 0
                        // The also block stores the read count in len, and the loop stops when
                        // read returns -1 at end of stream.
                        while (bin.read(data, 0, data.size)
                                .also { len = it } != -1
                        ) {
                            bout.write(data, 0, len)
                        }
                        return bout.toByteArray()
                    }
                    // Reached only when openStream returns null.
                    return null
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }

        fun DownloadFile(sUrl:String?, outputFileName:String):Boolean {
            sUrl ?: return false
            try {
                return DownloadFile(URL(sUrl).openStream(), outputFileName)
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Copies the stream into the file through channels and closes the input in finally, so the
         * caller's stream is closed on success and on failure. FileOutputStream truncates any
         * existing file, and transferFrom at position 0 with Long.MAX_VALUE as the count keeps
         * reading until the blocking source ends.
         */
        fun DownloadFile(stream:InputStream?, outputFileName:String):Boolean {
            val input = stream ?: return false
            try {
                val inputChannel = Channels.newChannel(input) ?: return false
                val output = FileOutputStream(outputFileName)
                output.use {
                    val outputChannel = output.channel
                    outputChannel.transferFrom(inputChannel, 0, Long.MAX_VALUE)
                }
                return true
            } catch (e: Exception) {
                return false
            } finally {
                input.close()
            }
        }

        fun GetFilePath(name:String):String {
            // Joins with a slash; for example, a directory of /data/files and the name prog.tbexe
            // give /data/files/prog.tbexe.
            return "$m_sFilesDir/$name"
        }

        fun GetProgramFilePath():String {
            return GetFilePath("prog.tbexe")
        }

        /**
         * The download's result is ignored and the URL is cleared either way, so a failed download
         * is not retried and a second call does nothing until m_sProgURL is set again.
         */
        fun DownloadProgramFile() {
            m_sProgURL?.let {
                DownloadFile(it, GetProgramFilePath())
                m_sProgURL=null
            }
        }
    }
}
