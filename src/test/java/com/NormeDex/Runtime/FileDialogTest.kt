/*
 * Drives the file dialogs that CToyVM.GetSaveFile and GetOpenFile show over MainActivity, checking
 * the listing, the validation toasts and the result handed to the VM. OpenDialog puts two .sav
 * files and one .txt in the app's external files folder, requests a dialog for the sav extension,
 * idles so the dialog appears, and returns the latest AlertDialog. Click presses a button and
 * idles again. A dialog that closes reports its outcome through exactly one SetCallbackResult
 * call, which VMCalls records.
 */
package com.NormeDex.Runtime

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class FileDialogTest : VMTest() {
    private lateinit var m_folder: File

    /**
     * Keeps the folder in m_folder so the tests can build the absolute paths the dialog hands
     * back.
     */
    private fun OpenDialog(request: (String) -> Unit): AlertDialog {
        m_folder = Device.StartActivity().get().getExternalFilesDir(null)!!
        for (name in listOf("a.sav", "b.sav", "c.txt")) File(m_folder, name).writeText(name)
        request("sav")
        Device.Idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun Click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        Device.Idle()
    }

    /**
     * Sorted because the tests check which names are listed, not the adapter's order.
     */
    private fun Listed(dialog: AlertDialog) = dialog.findViewById<ListView>(R.id.lvFiles)!!.adapter.let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it).toString() }.sorted()
    }

    @Test
    fun SaveDialogListsFilesAndKeepsOpenOnBadName() {
        val dialog = OpenDialog { CToyVM.GetSaveFile(it) }
        val name = dialog.findViewById<EditText>(R.id.etFileName)!!
        assertEquals(listOf("a.sav", "b.sav"), Listed(dialog))
        assertEquals("new.sav", name.text.toString())
        // An empty name and a name containing a colon are each rejected with a toast, and the
        // dialog stays open. Since m_calls later holds a single entry, neither rejection reached
        // the VM.
        for ((text, message) in listOf("" to "Empty file name", "a:b" to "Invalid file name")) {
            name.setText(text)
            Click(dialog, DialogInterface.BUTTON_POSITIVE)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }
        name.setText("ok.sav")
        Click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)
        // The result is the full path inside the files folder, not the bare typed name.
        assertEquals(listOf("SetCallbackResult(${File(m_folder, "ok.sav")})"), VMCalls.m_calls)
    }

    @Test
    fun SaveDialogCancelHandsEmptyResult() {
        val dialog = OpenDialog { CToyVM.GetSaveFile(it) }
        Click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog.isShowing)
        // Cancel still answers the VM, with an empty string; a null result would be recorded as
        // "null".
        assertEquals(listOf("SetCallbackResult()"), VMCalls.m_calls)
    }

    @Test
    fun OpenDialogNeedsPickedFile() {
        val dialog = OpenDialog { CToyVM.GetOpenFile(it) }
        // With nothing picked, OK only shows a toast and keeps the dialog open.
        Click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        val files = dialog.findViewById<ListView>(R.id.lvFiles)!!
        // The position is looked up by name because the list order isn't fixed. Clicking the item
        // copies its name into the edit field.
        val position = (0 until files.adapter.count).first { files.adapter.getItem(it) == "b.sav" }
        files.performItemClick(files.adapter.getView(position, null, files), position, 0)
        assertEquals("b.sav", dialog.findViewById<EditText>(R.id.etFileName)!!.text.toString())
        Click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("SetCallbackResult(${File(m_folder, "b.sav")})"), VMCalls.m_calls)
    }
}
