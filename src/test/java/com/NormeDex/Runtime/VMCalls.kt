package com.NormeDex.Runtime

import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tests' view of the VM: records each JNI call that CToyVM makes, in order, in place of the VM
 * stand-in, so a test sees what reached the VM. The launcher runs the stand-in itself.
 */
@Implements(CToyVM::class)
class VMCalls {
    companion object {
        /**
         * Copy-on-write because the render thread records while the test thread reads and copies
         * the list.
         */
        val m_calls = CopyOnWriteArrayList<String>()

        private fun Record(call: String) = m_calls.add(call)

        /**
         * A null result records as "null", an empty one as nothing between the parentheses.
         */
        @Implementation @JvmStatic fun SetCallbackResult(sResult: String?) { Record("SetCallbackResult($sResult)") }
        @Implementation @JvmStatic fun OnMouseUp(x: Float, y: Float) = Record("OnMouseUp($x, $y)")
        @Implementation @JvmStatic fun OnMouseDown(x: Float, y: Float) = Record("OnMouseDown($x, $y)")
        @Implementation @JvmStatic fun OnMouseDrag(x: Float, y: Float) = Record("OnMouseDrag($x, $y)")
        @Implementation @JvmStatic fun OnMouseMove(x: Float, y: Float) = Record("OnMouseMove($x, $y)")
        @Implementation @JvmStatic fun OnKeyboard(chars: String) = Record("OnKeyboard($chars)")
        @Implementation @JvmStatic fun Redraw() = Record("Redraw")
        @Implementation @JvmStatic fun SetSize(width: Int, height: Int) = Record("SetSize($width, $height)")
        @Implementation @JvmStatic fun RunProgram(width: Int, height: Int, maxwidth: Int, maxheight: Int) =
            Record("RunProgram($width, $height, $maxwidth, $maxheight)")
    }
}

/** Base of the tests: Robolectric as the Android host, with VMCalls in place of the VM. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VMCalls::class])
abstract class VMTest {
    /**
     * m_calls is shared by every test, so each test starts by emptying it.
     */
    @Before
    fun ClearVMCalls() = VMCalls.m_calls.clear()
}
