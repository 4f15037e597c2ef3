/*
 * Checks the generated view bindings against their layouts. Inflating a binding must give views
 * with the expected IDs under the binding's root. Binding a view tree that lacks a required child
 * must fail with a message that names the child.
 */
package com.NormeDex.Runtime

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.NormeDex.Runtime.databinding.ActivityMainBinding
import com.NormeDex.Runtime.databinding.FileDialogBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class BindingTest : VMTest() {
    private val m_context = RuntimeEnvironment.getApplication()

    @Test
    fun BindingsInflateAndBindTheirLayouts() {
        val dialog = FileDialogBinding.inflate(LayoutInflater.from(m_context))
        assertEquals(listOf(R.id.tvFileName, R.id.etFileName, R.id.tvFiles, R.id.lvFiles),
            listOf(dialog.tvFileName.id, dialog.etFileName.id, dialog.tvFiles.id, dialog.lvFiles.id))
        // etFileName sits directly in the dialog's top-level layout, so its parent is the root
        // itself.
        assertSame(dialog.root, dialog.etFileName.parent)
        val main = ActivityMainBinding.inflate(LayoutInflater.from(m_context))
        assertSame(main.root, main.rootLayout)
        assertEquals(R.id.root_layout, main.rootLayout.id)
    }

    @Test
    fun FileDialogBindNamesFirstMissingView() {
        // A bare LinearLayout has no children. The expected message names etFileName, so that is
        // the first required view the lookup misses.
        val error = assertThrows(NullPointerException::class.java) { FileDialogBinding.bind(LinearLayout(m_context)) }
        assertEquals("Missing required view with ID: com.NormeDex.Runtime:id/etFileName", error.message)
    }
}
