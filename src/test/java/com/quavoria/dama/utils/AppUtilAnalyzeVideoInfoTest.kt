/*
 * Has ffmpeg make a 2 s, 64x48 clip at 10 fps and checks the duration, rate, pixel format and
 * frame count that AppUtil.analyzeVideoInfo reports, plus a zero duration for a text file named
 * .mp4.
 */
package com.quavoria.dama.utils

import com.quavoria.dama.ffmpeg
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppUtil's video analysis reads what ffprobe reports of a video that ffmpeg makes here. */
@RunWith(RobolectricTestRunner::class)
class AppUtilAnalyzeVideoInfoTest {

    @Test
    fun readsDurationFrameRateAndPixelFormat() {
        // The spaces in both the directory and file names mean the path must reach the probe
        // whole.
        val video = File(Files.createTempDirectory("dama video").toFile(), "clip 1.mp4")
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-pix_fmt", "yuv420p", video.path)

        val info = AppUtil.analyzeVideoInfo(video.path)

        assertEquals(2.0, info.duration, 0.05)
        assertEquals(10.0, info.fps, 0.01)
        assertEquals("yuv420p", info.pixelFormat)
        // 2 s at 10 fps gives 20 frames.
        assertEquals(20, info.frameCount)
    }

    @Test
    fun aFileThatIsNoVideoGivesEmptyInfo() {
        // The .mp4 suffix makes the file look like a video by name only.
        val text = File.createTempFile("not a video", ".mp4").apply { writeText("text") }

        // Unreadable input yields a duration of exactly zero instead of an exception.
        assertEquals(0.0, AppUtil.analyzeVideoInfo(text.path).duration, 0.0)
    }
}
