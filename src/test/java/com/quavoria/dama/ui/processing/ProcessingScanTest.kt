package com.quavoria.dama.ui.processing

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.api.QuavoriaApi
import com.quavoria.dama.lib.BlurCodeManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.network.RetrofitServiceBuilder
import kotlinx.coroutines.runBlocking
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.waitUntil
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ProcessingScanTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A white 200x120 picture with two wide grey bands: two plates for the stand-in's rule. */
    @Test
    fun aPlateScanFindsTheBandsOfThePictureAndOpensMaskEdit() {
        ApiServer.start()
        val api = RetrofitServiceBuilder.createService(QuavoriaApi::class.java)
        DataStoreManager.putData("authorization", runBlocking { api.getAuthorization(DeviceRequest(DeviceInfoRequest("oaid-1", "model:test"), "oaid-1")) }.authorization)
        System.setProperty("dama.media.dir", tmp.newFolder().path)
        val app = ApplicationProvider.getApplicationContext<Application>()
        PhoneMedia.install(app)
        val img = BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 120) for (x in 0 until 200) img.setRGB(x, y, if (x in 20..99 && (y in 10..29 || y in 70..89)) 0x808080 else 0xFFFFFF)
        val file = PhoneMedia.add(tmp.newFile("plates.png").also { ImageIO.write(img, "png", it) })
        val media = LocalMedia(1, file.path, file.path, mimeType = "image/png", width = 200, height = 120, size = file.length())
        ActivityScenario.launch<ProcessingActivity>(Intent(app, ProcessingActivity::class.java)
            .putExtra(ProcessingActivity.EXTRA_LOCAL_MEDIA, media).putExtra("scene_key", "plate"))
        var next: Intent? = null
        repeat(300) { if (next == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); next = shadowOf(app).nextStartedActivity } }
        assertEquals(MaskEditActivity::class.java.name, next!!.component!!.className)
        assertEquals(listOf(1000, 1001), next!!.getParcelableArrayListExtra<ScanList>("ScanList")!!.map { it.imageId })
    }

    @Test
    fun aResetAfterANativeCallTimesOutWaitsUntilThatCallHasEnded() {
        val activity = Robolectric.buildActivity(ProcessingActivity::class.java).get()
        val old = BlurCodeManager.getInstance()
        val stuck = CountDownLatch(1)
        Thread { Thread.sleep(1000); stuck.countDown() }.start()
        var keptDuringTheCall: Boolean? = null
        assertNull(runBlocking { activity.safeJniCall(100, "stuck") { stuck.await(); keptDuringTheCall = BlurCodeManager.getInstance() === old } })
        waitUntil { keptDuringTheCall != null }
        assertTrue(keptDuringTheCall!!)
    }
}
