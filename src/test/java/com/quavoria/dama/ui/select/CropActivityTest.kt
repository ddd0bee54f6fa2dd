/*
 * Writes a blank 300x300 PNG and opens CropActivity with its path and a ratio extra. It taps
 * submit, requires RESULT_OK and decodes the file named by the result's "path" extra. The test
 * does this once with the 11:3 ratio and once with the 1:1 ratio.
 */
package com.quavoria.dama.ui.select

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.config.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    /**
     * The getter fetches the application context anew on each use.
     */
    private val context: Application get() = ApplicationProvider.getApplicationContext()

    private fun crop(ratio: Int): Bitmap {
        // Both calls write the same file name, so the second call overwrites the first picture.
        val file = File(context.cacheDir, "template.png")
        file.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(context, CropActivity::class.java).putExtra("path", file.path).putExtra("ratio", ratio)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // Idling lets the work the activity posted during setup run before submit is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        activity.mBinding.submit.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The !! fails the test if the result carries no path extra.
        return File(shadowOf(activity).resultIntent.getStringExtra("path")!!).inputStream().use { BitmapFactory.decodeStream(it) }
    }

    @Test
    fun aPlateTemplateIsCutElevenByThreeAndOthersSquare() {
        val plate = crop(Config.ratio_11_3)
        // Whole pixels cannot hit 11/3 exactly, hence the 0.05 tolerance; for example 300x82 gives
        // 3.659 against 3.667.
        assertEquals(11f / 3f, plate.width.toFloat() / plate.height, 0.05f)
        val square = crop(Config.ratio_1_1)
        // For the square ratio an exact match is required.
        assertEquals(square.width, square.height)
    }
}
