package com.quavoria.dama.ui.maskedit

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import com.quavoria.dama.ffmpeg
import com.quavoria.dama.guest
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportSuccessActivityTest {
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest("")
    }

    /** Share offers the saved picture to other apps through the app's FileProvider. */
    @Test
    fun shareOpensAChooserWithTheSavedPicture() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val saved = File(context.cacheDir, "saved.jpg").apply { writeBytes(ByteArray(16)) }
        val intent = Intent(context, ExportSuccessActivity::class.java).putExtra("type", false)
            .putExtra(ExportSuccessActivity.EXTRA_SAVED_PATH, saved.path)
        val screen = Robolectric.buildActivity(ExportSuccessActivity::class.java, intent).setup().get()
        // the server's add_service switch is off here: the free-use group hides, Share stays
        waitUntil { !screen.findViewById<View>(R.id.ll_free).isShown }
        assertTrue(screen.findViewById<View>(R.id.tv_share).isShown)
        screen.findViewById<View>(R.id.tv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.quavoria.dama.fileprovider/cache/saved.jpg", uri.toString())
    }

    /** A saved video shows its first frame as the preview. */
    @Test
    fun aSavedVideoShowsItsFirstFrame() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val saved = File(context.cacheDir, "saved.mp4")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", saved.path)
        val intent = Intent(context, ExportSuccessActivity::class.java).putExtra("type", true)
            .putExtra(ExportSuccessActivity.EXTRA_SAVED_PATH, saved.path)
        val preview = Robolectric.buildActivity(ExportSuccessActivity::class.java, intent).setup().get().findViewById<ImageView>(R.id.iv_preview)
        waitUntil { preview.drawable != null }
        assertEquals(160 to 120, preview.drawable.intrinsicWidth to preview.drawable.intrinsicHeight)
    }
}
