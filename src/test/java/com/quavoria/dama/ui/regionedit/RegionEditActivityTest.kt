/*
 * Runs RegionEditActivity under Robolectric with native graphics on two striped PNGs written into
 * a plain caller's cache. The test captures the intent that RegionEditActivity.start builds and
 * replays it into a real activity. It clicks tvAnnualExpand twice, 510 ms apart, then waits until
 * both paths have been replaced and isEdit is false. Both output bitmaps must be grey at the
 * centre but still striped in the corner. Save must then open MaskCompleteActivity with the new
 * watermarked path.
 */
package com.quavoria.dama.ui.regionedit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.MaskCompleteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegionEditActivityTest {

    /**
     * This makes at most 300 rounds of idling the main looper and sleeping 20 ms, about 6 s in
     * all. If the condition never holds it returns quietly, so the assertions that follow report
     * the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    /**
     * The !! throws on a null path, and the whole file is decoded into one bitmap.
     */
    private fun read(path: String?) = File(path!!).inputStream().use { BitmapFactory.decodeStream(it) }

    /** Black and white stripes 4 px wide: a mosaic over them leaves grey cells. */
    private fun picture(dir: File, name: String) = File(dir, name).apply {
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (y in 0 until 200) for (x in 0 until 200) bitmap.setPixel(x, y, if (x / 4 % 2 == 0) Color.BLACK else Color.WHITE)
        // PNG is lossless, so the stripes read back exactly; the quality argument has no effect
        // for PNG.
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aDrawnRegionIsMaskedInBothCopiesAndTheResultGoesToTheCompletePage() {
        // A plain Activity serves as caller only so that shadowOf(caller).nextStartedActivity can
        // catch the intent that start sends.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clean = picture(caller.cacheDir, "clean.png")
        val watermarked = picture(caller.cacheDir, "wm.png")
        // Both path arguments of the media are the clean file.
        val media = LocalMedia(1, clean.path, clean.path, mimeType = "image/png", width = 200, height = 200)
        RegionEditActivity.start(caller, watermarked.path, clean.path, media, null, arrayListOf(), 0, "order-1", 7)
        // Building from the caught intent gives the editor exactly the extras that start put in.
        val activity = Robolectric.buildActivity(RegionEditActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        // The clicks must wait until the preview has a drawable and the region container has been
        // laid out with a width.
        waitFor { activity.mBinding.ivPreview.drawable != null && activity.mBinding.regionBoxContainer.width > 0 }
        activity.mBinding.tvAnnualExpand.performClick()
        // This is a real sleep on the test thread, so the two clicks arrive half a second apart.
        Thread.sleep(510)
        activity.mBinding.tvAnnualExpand.performClick()
        // The run is done only when both paths differ from the input files and isEdit is back to
        // false.
        waitFor { activity.path != clean.path && activity.wmpath != watermarked.path && !activity.isEdit }

        for (masked in listOf(read(activity.path), read(activity.wmpath))) {
            // At the centre a mosaic cell spans black and white stripes, so the averaged pixel is
            // neither pure colour.
            assertTrue(masked.getPixel(100, 100) !in listOf(Color.BLACK, Color.WHITE))
            // The corner keeps its stripes, which shows that the masking stayed inside the region.
            assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(masked.getPixel(2, 2), masked.getPixel(6, 2)))
        }
        activity.mBinding.tvSave.performClick()
        // This reads the intent that the editor itself started on save.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MaskCompleteActivity::class.java.name, next.component!!.className)
        assertEquals(activity.wmpath, next.getStringExtra("WmPath"))
    }
}
