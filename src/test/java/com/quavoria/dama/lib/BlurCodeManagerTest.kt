package com.quavoria.dama.lib

import android.graphics.Bitmap
import android.graphics.Color
import com.quavoria.dama.models.PlateDataItem
import com.quavoria.dama.models.PrivacyDataResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class BlurCodeManagerTest {
    private val blurCode get() = BlurCodeManager.getInstance()

    /** 64x64 white picture with a dark 20x20 square at (10,10) and a grey 30x10 band at (20,45). */
    private fun picture(): Bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        for (y in 10 until 30) for (x in 10 until 30) setPixel(x, y, Color.rgb(40, 20, (x * 7) % 256))
        for (y in 45 until 55) for (x in 20 until 50) setPixel(x, y, Color.GRAY)
    }

    @Test
    fun aVideoFrameGoesToBgrAndBackToAnAlignedNv21Frame() {
        val bgr = ByteArray(32 * 16 * 3) { i -> if ((i / 3) % 32 < 16) (if (i % 3 == 2) 200 else 30).toByte() else 120 }
        val nv21 = blurCode.bgrToNv21Data(bgr, 32, 16, 16, true)!!
        assertEquals(32 * 16 * 3 / 2, nv21.size)
        val back = blurCode.nv21ToBgrDataWithPool(nv21, 32, 16, ByteArray(0))
        assertTrue(bgr.indices.all { abs((bgr[it].toInt() and 255) - (back[it].toInt() and 255)) <= 4 })
        val pool = ByteArray(1)
        assertSame(pool, blurCode.nv21ToBgrDataWithPool(ByteArray(10), 32, 16, pool))
    }

    @Test
    fun facesFoundInAPictureAreMaskedWithTheChosenStyleOnly() {
        val faces = blurCode.faceGetFaces(picture())!!
        assertEquals(1, faces.size)
        assertEquals(listOf(10, 10, 30, 30), faces[0].let { listOf(it.cartoonLeft, it.cartoonTop, it.cartoonRight, it.cartoonBottom) })
        val sticker = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val masked = blurCode.faceFacesMask(picture(), arrayOf(PrivacyDataResult(0, sticker, "Sticker")), false)!!
        assertEquals(Color.GREEN, masked.getPixel(15, 15))
        assertEquals(Color.GRAY, masked.getPixel(25, 50))
        val mosaic = blurCode.faceFacesMask(picture(), arrayOf(PrivacyDataResult(0, null, "Mosaic")), false)!!
        assertEquals(mosaic.getPixel(10, 10), mosaic.getPixel(12, 12))
        assertNotEquals(picture().getPixel(10, 10), mosaic.getPixel(10, 10))
    }

    @Test
    fun platesAreTheWideAreasAndAreBlurredWhereTheScanFoundThem() {
        val plates = blurCode.plateGetPlates(picture())!!
        assertEquals(listOf(1000), plates.map { it.id })
        val p = plates[0]
        val blurred = blurCode.platePlatesMask(picture(), arrayOf(PlateDataItem(p.rect, p.prob, p.pts, p.id, null, "Blur")))!!
        assertNotEquals(Color.GRAY, blurred.getPixel(21, 46))
        assertEquals(Color.WHITE, blurred.getPixel(5, 5))
    }

    @Test
    fun theWatermarkIsDrawnAtTheBottomLeft() {
        val mark = ByteArray(8 * 4 * 4) { if (it % 4 == 3) -1 else if (it % 4 == 0) -1 else 0 }
        val out = blurCode.bgrWater(picture(), mark, 8, 4)!!
        assertEquals(Color.BLUE, out.getPixel(12, 52))
        assertEquals(Color.WHITE, out.getPixel(12, 40))
    }

    @Test
    fun aVideoTrackIsFollowedOverFramesAndMaskedWhereItWas() {
        val frames = List(3) { picture() }
        blurCode.faceInit(androidx.test.core.app.ApplicationProvider.getApplicationContext(), 1)
        blurCode.VideoSenceInit()
        frames.forEachIndexed { n, f -> blurCode.faceVideoGetFaces(bgr(f), 64, 64, n); blurCode.VideoGetSence(bgr(f), 64, 64, n) }
        val tracks = blurCode.faceVideoGetFacesInfo(64, 64)!!
        assertEquals(listOf(0), tracks.map { it.identity })
        assertTrue(blurCode.VideoGetSence(ByteArray(64 * 64 * 3), 64, 64, 3))
        blurCode.prepareFaceMasking(arrayOf(PrivacyDataResult(0, null, "Mosaic")), false)
        val masked = blurCode.faceFacesVideoMask(bgr(frames[1]), 64, 64, 1, 3)!!
        assertNotEquals(bgr(frames[1]).toList(), masked.toList())
        assertEquals(bgr(frames[1]).toList(), blurCode.faceFacesVideoMask(bgr(frames[1]), 64, 64, 10, 3)!!.toList())
    }

    private fun bgr(b: Bitmap) = ByteArray(64 * 64 * 3) { b.getPixel(it / 3 % 64, it / 3 / 64).let { c -> (c shr (8 * (it % 3))).toByte() } }
}
