/*
 * Checks that BaseRepository.savePicture copies a file byte for byte into the Pictures folder of
 * the PhoneMedia stub, under the given display name.
 */
package com.quavoria.dama.base

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.stubs.PhoneMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavePictureTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun anExportIsWrittenIntoTheMediaStoreFolder() = runBlocking {
        // The media folder property is set to a fresh temporary folder before PhoneMedia is
        // installed.
        System.setProperty("dama.media.dir", tmp.newFolder().path)
        val app = ApplicationProvider.getApplicationContext<Application>()
        PhoneMedia.install(app)
        // The 4096 bytes repeat all 256 byte values, so the byte comparison catches truncation or
        // reordering.
        val masked = tmp.newFile("masked.jpg").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        val path = BaseRepository().savePicture(masked.path, "IMG_quavoria_1.jpg", app)
        assertEquals(File(PhoneMedia.dir, "Pictures/IMG_quavoria_1.jpg").path, path)
        assertArrayEquals(masked.readBytes(), File(path!!).readBytes())
    }
}
