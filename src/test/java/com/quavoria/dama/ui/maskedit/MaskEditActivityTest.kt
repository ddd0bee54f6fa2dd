package com.quavoria.dama.ui.maskedit

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.ffmpeg
import com.quavoria.dama.tapInWindow
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.network.RetrofitServiceBuilder
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.processing.ProcessingActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import android.view.View
import android.widget.LinearLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

private val app get() = ApplicationProvider.getApplicationContext<Application>()

/** Runs the main looper and background threads until an activity is started. */
internal fun nextStarted(): Intent {
    var next: Intent? = null
    repeat(600) { if (next == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); next = shadowOf(app).nextStartedActivity } }
    return next!!
}

internal fun waitUntil(check: () -> Boolean) {
    repeat(600) { if (check()) return; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
    fail("timed out")
}

internal fun checker(x: Int, y: Int) = if ((x / 3 + y / 3) % 2 == 0) 0x404040 else 0xA0A0A0

/**
 * A white 200x120 picture (or a 2 s video of it with sound, in videoPixels) with two checkered grey
 * bands, scanned for plates by the processing page, masked with the last mosaic style for all
 * targets and saved: the complete page's intent.
 */
internal fun maskedPlates(tmp: TemporaryFolder, videoPixels: String? = null): Intent {
    val video = videoPixels != null
    ApiServer.start()
    val api = RetrofitServiceBuilder.createService(QuavoriaApi::class.java)
    DataStoreManager.putData("authorization", runBlocking { api.getAuthorization(DeviceRequest(DeviceInfoRequest("oaid-1", "model:test"), "oaid-1")) }.authorization)
    System.setProperty("dama.media.dir", tmp.newFolder().path)
    PhoneMedia.install(app)
    val img = BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB)
    for (y in 0 until 120) for (x in 0 until 200) img.setRGB(x, y, if (x in 20..99 && (y in 10..29 || y in 70..89)) checker(x, y) else 0xFFFFFF)
    val picture = tmp.newFile("plates.png").also { ImageIO.write(img, "png", it) }
    val file = PhoneMedia.add(if (!video) picture else tmp.root.resolve("plates.mp4").also {
        ffmpeg("-loop", "1", "-i", picture.path, "-f", "lavfi", "-i", "sine=d=2", "-t", "2", "-r", "5", "-pix_fmt", videoPixels, it.path)
    })
    val media = if (!video) LocalMedia(1, file.path, file.path, mimeType = "image/png", width = 200, height = 120, size = file.length())
        else LocalMedia(1, file.path, file.path, mimeType = "video/mp4", duration = 2000, width = 200, height = 120, size = file.length())
    ActivityScenario.launch<ProcessingActivity>(Intent(app, ProcessingActivity::class.java)
        .putExtra(ProcessingActivity.EXTRA_LOCAL_MEDIA, media).putExtra("scene_key", "PLATE"))
    val edit = Robolectric.buildActivity(MaskEditActivity::class.java, nextStarted()).setup().get()
    waitUntil { edit.findViewById<View>(R.id.ll_mosaic)?.isShown == true }
    edit.findViewById<View>(R.id.ll_mosaic).performClick()
    val mosaic = edit.supportFragmentManager.fragments.filterIsInstance<MosaicFragment>().first().requireView()
    val options = mosaic.findViewById<RecyclerView>(R.id.hsv_mosaic_options)
    waitUntil { options.childCount > 0 }
    options.getChildAt(options.childCount - 1).performClick()
    mosaic.findViewById<View>(R.id.iv_confirm).performClick()
    if (!video) waitUntil { edit.finalWmPath != null }
    edit.findViewById<View>(R.id.tv_save).performClick()
    return nextStarted()
}

@RunWith(RobolectricTestRunner::class)
class MaskEditActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun savingMasksTheFoundPlatesAndOpensTheCompletePage() {
        val done = maskedPlates(tmp)
        assertEquals(MaskCompleteActivity::class.java.name, done.component!!.className)
        val preview = BitmapFactory.decodeFile(done.getStringExtra("WmPath"))
        // the checkered bands are covered: most of their pixels change
        for (band in listOf(10..29, 70..89)) assertTrue(band.sumOf { y -> (20..99).count { x -> preview.getPixel(x, y) and 0xFFFFFF != checker(x, y) } } > 1200)
    }

    /** yuv420p goes straight to the decoder; other pixel formats are converted by ffmpeg first. */
    @Test
    fun savingAVideoMasksItsFramesKeepsItsSoundAndOpensTheCompletePage() {
        for (pixels in listOf("yuv420p", "yuv444p")) {
            val done = maskedPlates(TemporaryFolder(tmp.newFolder()).apply { create() }, pixels)
            assertEquals(MaskCompleteActivity::class.java.name, done.component!!.className)
            val clean = done.getStringExtra("path")!!
            assertNotEquals(clean, done.getStringExtra("WmPath"))
            val frame = tmp.newFile("$pixels.png")
            ffmpeg("-ss", "1", "-i", clean, "-frames:v", "1", frame.path)
            val preview = ImageIO.read(frame)
            assertEquals(200 to 120, preview.width to preview.height)
            for (band in listOf(10..29, 70..89)) assertTrue(band.sumOf { y -> (20..99).count { x -> Math.abs((preview.getRGB(x, y) and 0xFF) - (checker(x, y) and 0xFF)) > 24 } } > 600)
            val streams = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", clean).start().inputStream.bufferedReader().readLines()
            assertEquals(listOf("video", "audio"), streams.sorted().reversed())
            // the complete page shows five frames of the result; a tap on one moves the player there
            val complete = Robolectric.buildActivity(MaskCompleteActivity::class.java, done).setup().get()
            val strip = complete.findViewById<LinearLayout>(R.id.ll_thumbnails)
            val player = complete.findViewById<PlayerView>(R.id.player_view).player!!
            waitUntil { strip.childCount == 5 && strip.getChildAt(4).width > 0 && player.duration > 0 }
            // onCreate and onResume each extract the frames, so the strip may be built again under
            // a tap: the tap is tried until the player moves to the frame's time
            fun tap(frame: Int) = waitUntil {
                tapInWindow(complete, strip.getChildAt(frame))
                shadowOf(Looper.getMainLooper()).idle()
                Math.abs(player.currentPosition - player.duration * frame / 5) < 100
            }
            tap(3)
            tap(1)
        }
    }
}
