package com.quavoria.dama.ui.maskedit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.ui.processing.ProcessingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaskCompleteActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    /** The order stays unpaid: export offers the payment sheet, whose free export saves the watermarked copy. */
    @Test
    fun anUnpaidExportGoesThroughThePaymentSheetToTheGallery() {
        val complete = Robolectric.buildActivity(MaskCompleteActivity::class.java, maskedPlates(tmp)).setup().get()
        complete.findViewById<View>(R.id.tv_save_original).performClick()
        waitUntil { complete.window.decorView.findViewById<View>(R.id.tv_free_masking)?.isShown == true }
        complete.window.decorView.findViewById<View>(R.id.tv_free_masking).performClick()
        val done = nextStarted()
        assertEquals(ExportSuccessActivity::class.java.name, done.component!!.className)
        assertTrue(File(PhoneMedia.dir, "Pictures").listFiles()!!.any { it.name.startsWith("IMAGE_") })
    }

    @Test
    fun superimposingAnotherSceneScansTheMaskedFileAgain() {
        val complete = Robolectric.buildActivity(MaskCompleteActivity::class.java, maskedPlates(tmp)).setup().get()
        complete.findViewById<View>(R.id.tv_superimpose).performClick()
        val scenes = complete.window.decorView.findViewById<RecyclerView>(R.id.rv_scenes)
        waitUntil { scenes.childCount > 0 }
        scenes.getChildAt(0).performClick()
        val next = nextStarted()
        assertEquals(ProcessingActivity::class.java.name, next.component!!.className)
        // the masked file is scanned again, not the original
        assertEquals(complete.intent.getStringExtra("path"), next.getStringExtra("path"))
    }
}
