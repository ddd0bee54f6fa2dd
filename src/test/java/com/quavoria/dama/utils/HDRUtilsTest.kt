/*
 * Has ffmpeg make a white 10-bit clip tagged bt2020, smpte2084 and bt2020nc plus an untagged red
 * 8-bit clip. HDRUtils.transferHDR must report success, and detectHDR on its output must find the
 * HDR clip's three colour tags.
 */
package com.quavoria.dama.utils

import com.quavoria.dama.ffmpeg
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HDRUtilsTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun transferHDRTagsTheCopyWithTheColoursOfTheHdrSource() {
        val hdr = File(tmp.root, "hdr.mp4").path
        val target = File(tmp.root, "target.mp4").path
        val out = File(tmp.root, "out.mp4").path
        ffmpeg("-f", "lavfi", "-i", "color=white:s=64x64:r=10:d=1", "-c:v", "libx264", "-pix_fmt", "yuv420p10le",
            "-color_primaries", "bt2020", "-color_trc", "smpte2084", "-colorspace", "bt2020nc", hdr)
        ffmpeg("-f", "lavfi", "-i", "color=red:s=64x64:r=10:d=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", target)
        var ok = false
        // Asserting right after the call means the callback must already have run before
        // transferHDR returns.
        HDRUtils.transferHDR(hdr, target, out) { success, _ -> ok = success }
        assertTrue(ok)
        val info = HDRUtils.detectHDR(out)!!
        // The output must carry the source's primaries, transfer and colour space.
        assertEquals(listOf("bt2020", "smpte2084", "bt2020nc"), listOf(info.colorPrimaries, info.colorTransfer, info.colorSpace))
    }
}
