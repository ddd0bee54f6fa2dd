/*
 * Seeds the PhoneMedia store with small PNGs or an ffmpeg clip and opens PictureSelectActivity,
 * polling until its grid adapter has items. The tests check the result of a tap and submit,
 * filtering by chooseMode with per-folder counts, and that a video cell gets a drawable.
 * SelectorConfig is set through the type itself, so its selection and flags outlive a single test;
 * setUp resets them together with the media store before each test.
 */
package com.quavoria.dama.ui.select

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.ffmpeg
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.stubs.PhoneMedia
import com.quavoria.dama.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureSelectActivityTest {
    private val context: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * This writes an 8x8 PNG to the cache and registers it under the folder. It returns the File
     * that PhoneMedia.add gives, which is the path the result's realPath is compared with.
     */
    private fun media(name: String, folder: String): File {
        val file = File(context.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return PhoneMedia.add(file, folder)
    }

    /**
     * This polls up to 200 times at 10 ms for the adapter to fill. It returns the pair even when
     * the adapter is empty, so the count assertions name the failure.
     */
    private fun open(): Pair<PictureSelectActivity, PictureImageGridAdapter> {
        val activity = Robolectric.buildActivity(PictureSelectActivity::class.java).setup().get()
        val adapter = activity.mBinding.recycler.adapter as PictureImageGridAdapter
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (adapter.itemCount > 0) return activity to adapter
            Thread.sleep(10)
        }
        return activity to adapter
    }

    @Before
    fun setUp() {
        // The directory is deleted before install, so files from earlier tests are never listed.
        PhoneMedia.dir.deleteRecursively()
        PhoneMedia.install(context)
        SelectorConfig.removeAllSelectResult()
        SelectorConfig.crop = false
        // Both flags are set every time, so no test inherits them from another.
        SelectorConfig.isAuto = false
    }

    @Test
    fun theTappedPictureComesBackUnderTheResultKey() {
        SelectorConfig.chooseMode = SelectMimeType.ofAll()
        val file = media("a.png", "DCIM/Camera")
        val (activity, adapter) = open()
        assertEquals(1, adapter.itemCount)
        // The cast fails if the first cell is bound by a holder type other than ViewHolderTwo.
        val holder = activity.mBinding.recycler.findViewHolderForAdapterPosition(0) as PictureImageGridAdapter.ViewHolderTwo
        holder.binding.img.performClick()
        activity.mBinding.submit.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result list travels under Config.EXTRA_RESULT_SELECTION and holds exactly the one
        // tapped file.
        val result = shadowOf(activity).resultIntent.getParcelableArrayListExtra<LocalMedia>(Config.EXTRA_RESULT_SELECTION)!!
        assertEquals(listOf(file.path), result.map { it.realPath })
    }

    @Test
    fun onlyTheAskedKindIsListedAndEachFolderShowsItsOwn() {
        SelectorConfig.chooseMode = SelectMimeType.ofImage()
        media("a.png", "DCIM/Camera")
        media("b.png", "Pictures/Screenshots")
        // These 16 zero bytes named .mp4 sit in Camera; in image mode they must stay unlisted,
        // which is why the count is 2.
        File(PhoneMedia.dir, "DCIM/Camera/c.mp4").writeBytes(ByteArray(16))
        val (activity, adapter) = open()
        assertEquals(2, adapter.itemCount)
        val folders = SelectorConfig.albumDataSource
        // The counts are one entry totalling both pictures and one entry per folder holding one
        // picture each; the video counts in none of them.
        assertEquals(listOf(2, 1, 1), folders.map { it.folderTotalNum })
        (activity.mBinding.fileList.adapter as AlbumItemAdapter).action!!(folders.indexOfFirst { it.folderName == "Screenshots" })
        // After the album adapter's action picks the Screenshots entry, the grid holds only that
        // folder's picture.
        assertEquals(listOf("b.png"), adapter.getData().map { File(it.realPath).name })
    }

    @Test
    fun aVideoCellShowsAFrameOfTheVideo() {
        SelectorConfig.chooseMode = SelectMimeType.ofAll()
        val video = File(context.cacheDir, "v.mp4")
        // This is a 1 s, 160x120 test pattern at 10 fps, made by ffmpeg.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", video.path)
        PhoneMedia.add(video)
        val (activity, _) = open()
        val holder = activity.mBinding.recycler.findViewHolderForAdapterPosition(0) as PictureImageGridAdapter.ViewHolderTwo
        // The cell counts as shown only once its image view has a drawable, that is, once a frame
        // was decoded and set.
        waitUntil { holder.binding.img.drawable != null }
    }
}
