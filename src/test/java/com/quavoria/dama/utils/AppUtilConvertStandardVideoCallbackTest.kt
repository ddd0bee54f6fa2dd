/*
 * Runs FFmpegKit.executeAsync with the app's complete and statistics callbacks. The callbacks
 * share result, latch and sessionRef with the test, and the test's own lambda counts down
 * completed, which run awaits. JUnit builds a fresh instance for each test method, so these fields
 * never carry over. One test converts a real clip and checks success, output and rising progress;
 * the other cancels from the first report and checks failure with the cancel code.
 */
package com.quavoria.dama.utils

import com.quavoria.dama.ffmpeg
import com.arthenica.ffmpegkit.FFmpegKit
import com.blankj.utilcode.util.LogUtils
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's ffmpeg callbacks driving a real ffmpeg run: progress, result and cancel. */
@RunWith(RobolectricTestRunner::class)
class AppUtilConvertStandardVideoCallbackTest {

    private val result = Ref.BooleanRef()
    private val sessionRef = Ref.ObjectRef<FFmpegSession?>()
    /**
     * latch is handed to the app's callbacks, while completed is counted down only by the test's
     * lambda and is what run waits on.
     */
    private val latch = CountDownLatch(1)
    private val completed = CountDownLatch(1)
    private val outcomes = mutableListOf<Boolean>()
    /**
     * Each report's percentage is recorded here; the outcome list records each boolean given to
     * the complete callback.
     */
    private val progress = mutableListOf<Int>()

    @Before
    fun initLogUtilsOnTheMainThread() {
        // The app uses LogUtils on the main thread first; its first use creates a main Handler.
        LogUtils.getConfig()
    }

    /**
     * This blocks for up to 60 s until the complete callback has run.
     */
    private fun run(command: String, duration: Double, cancel: Boolean) {
        sessionRef.element = FFmpegKit.executeAsync(
            command,
            AppUtilConvertStandardVideoCompleteCallback(result, latch) { outcomes += it; completed.countDown() },
            null,
            AppUtilConvertStandardVideoStatisticsCallback({ cancel }, sessionRef, latch, duration) { p, _ -> progress += p }
        )
        assertTrue(completed.await(60, TimeUnit.SECONDS))
    }

    @Test
    fun convertsAVideoAndReportsProgressUpToTheEnd() {
        val dir = Files.createTempDirectory("dama video").toFile()
        val input = File(dir, "in put.mp4")
        ffmpeg("-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-pix_fmt", "yuv420p", input.path)
        val output = File(dir, "out put.mp4")

        // Both paths are quoted because they contain spaces.
        run("-y -i \"${input.path}\" -vf \"scale=32:24\" -pix_fmt yuv420p \"${output.path}\"", 2.0, cancel = false)

        assertEquals(listOf(true), outcomes)
        assertTrue(result.element && latch.count == 0L && output.length() > 0)
        // ffmpeg's last report gives the time of the last frame written: 1.7 s of this clip.
        assertEquals(progress.sorted(), progress)
        // With 1.7 s reached out of 2.0 s, the last report works out to 85, inside 50..100.
        assertTrue(progress.last() in 50..100)
    }

    @Test
    fun cancellingFromTheProgressCallbackStopsFFmpegAndReportsFailure() {
        // A 600 s source into a null output runs long enough for a report to arrive and cancel it.
        run("-f lavfi -i testsrc=d=600:s=320x240 -f null -", 600.0, cancel = true)

        assertEquals(listOf(false), outcomes)
        assertTrue(ReturnCode.isCancel(sessionRef.element!!.returnCode))
        // No progress was recorded because cancelling came at the first report, and the shared
        // result stays false.
        assertTrue(progress.isEmpty() && !result.element)
    }
}
