package com.quavoria.dama.ui.maskedit

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.splash.SplashRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MaskEditActivityTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = runBlocking {
        ApiServer.start()
        DataStoreManager.clearData()
        DataStoreManager.putData("authorization", SplashRepository().getAuthorization(DeviceRequest(DeviceInfoRequest("", "model:test"), ""))!!.authorization)
    }

    private fun waitUntil(check: () -> Boolean) {
        repeat(200) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The editor as processing opens it: a picture of the scene with two found targets. */
    internal fun open(scene: String): MaskEditActivity {
        val file = File(app.cacheDir, "p.png")
        file.outputStream().use { Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia(1, file.path, file.path, mimeType = "image/png", width = 200, height = 120, size = file.length())
        val targets = arrayListOf(ScanList(file.path, 1000, listOf(20, 10, 99, 29)), ScanList(file.path, 1001, listOf(20, 70, 99, 89)))
        val intent = Intent(app, MaskEditActivity::class.java).putExtra(MaskEditActivity.EXTRA_LOCAL_MEDIA, media)
            .putExtra("ScanList", targets).putExtra("scene_key", scene).putExtra("Scanid", 1)
            .putExtra("sceneList", arrayListOf<Int>()).putExtra("width", 200).putExtra("height", 120)
        return Robolectric.buildActivity(MaskEditActivity::class.java, intent).setup().get()
    }

    @Test
    fun aConfirmedMosaicCoversEveryTarget() {
        val edit = open("PLATE")
        waitUntil { edit.findViewById<View>(R.id.ll_mosaic)?.isShown == true }
        edit.findViewById<View>(R.id.ll_mosaic).performClick()
        val mosaic = { edit.supportFragmentManager.findFragmentByTag("MosaicFragment")?.view }
        val options = { mosaic()?.findViewById<RecyclerView>(R.id.hsv_mosaic_options) }
        waitUntil { (options()?.adapter?.itemCount ?: 0) > 0 && options()!!.findViewHolderForAdapterPosition(0) != null }
        options()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        mosaic()!!.findViewById<View>(R.id.iv_confirm).performClick()
        assertEquals(listOf(1000, 1001), edit.scanStyleMap.keys.sorted())
        assertEquals(setOf("Mosaic"), edit.scanStyleMap.values.map { it.second }.toSet())
    }
}
