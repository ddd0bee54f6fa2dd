/*
 * Paints a red middle band on a blue 400x100 picture and sets a 1:1 crop on a laid-out
 * PhotoCropView. It checks that getCropBitmap returns a 100x100 bitmap whose left and right edges
 * are both red.
 */
package com.quavoria.dama.widget

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoCropViewTest {
    /** A square frame on a 400x100 picture takes the middle 100x100, as CropActivity asks for avatars. */
    @Test
    fun cropsTheLargestCentredFrameOfTheRatio() {
        val bitmap = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)
        // Red covers columns 150 to 249, exactly the middle 100 of 400, since (400-100)/2 = 150.
        for (x in 0 until 400) for (y in 0 until 100) bitmap.setPixel(x, y, if (x in 150 until 250) Color.RED else Color.BLUE)
        val view = PhotoCropView(ApplicationProvider.getApplicationContext())
        // The view is laid out at 800x800 before the bitmap is set, so it has a size to fit the
        // frame in.
        view.layout(0, 0, 800, 800)
        view.setImageBitmap(bitmap)
        view.setCropRatio(1f)
        val crop = view.getCropBitmap()!!
        assertEquals(100, crop.width)
        assertEquals(100, crop.height)
        // Red at both x=0 and x=99 shows that the crop starts at column 150 and ends at 249.
        assertEquals(Color.RED, crop.getPixel(0, 50))
        assertEquals(Color.RED, crop.getPixel(99, 50))
    }
}
