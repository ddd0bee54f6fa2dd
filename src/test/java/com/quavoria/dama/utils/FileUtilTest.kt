/*
 * Passes an empty byte array to FileUtil.bytesToBitmap and requires null instead of an exception
 * or a bitmap.
 */
package com.quavoria.dama.utils

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FileUtilTest {
    @Test
    fun bytesThatAreNoImageGiveNoBitmap() {
        assertNull(FileUtil.bytesToBitmap(ByteArray(0)))
    }
}
