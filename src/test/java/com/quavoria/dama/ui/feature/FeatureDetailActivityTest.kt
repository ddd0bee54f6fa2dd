/*
 * Tests the feature-detail screen for a scene: how importing, or tapping a card, opens the picture
 * picker and hands the picked media to processing. setUp starts the stub server, clears stored
 * data, logs in as guest and grants media-read permissions so the picker can open. open builds the
 * screen with title and scene_key extras and waits for its scene cards to load. The PLATE test
 * follows the native-notice path, and the SENSITIVE test follows the path where the notice is
 * already dismissed. Each test checks the selector's mime mode.
 */
package com.quavoria.dama.ui.feature

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.R
import com.quavoria.dama.guest
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.processing.ProcessingActivity
import com.quavoria.dama.ui.select.PictureSelectActivity
import com.quavoria.dama.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureDetailActivityTest {

    /**
     * The application is read on each use rather than stored, so it is the one Robolectric sets up
     * for the current test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest("")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /** The scene's screen as home opens it, once its cards have loaded. */
    private fun open(scene: String): FeatureDetailActivity {
        val intent = Intent(app, FeatureDetailActivity::class.java).putExtra("title", scene).putExtra("scene_key", scene)
        val activity = Robolectric.buildActivity(FeatureDetailActivity::class.java, intent).setup().get()
        // Cards come from the server asynchronously. A null adapter counts as zero items.
        waitUntil { (activity.mBinding.rvSceneCards.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /** Plate scene: import → native notice → "don't remind" → picker → the picked file goes to processing. */
    @Test
    fun aPickedPictureOfTheSceneGoesToProcessing() {
        val activity = open("PLATE")
        activity.mBinding.llImport.performClick()
        waitUntil { activity.findViewById<View>(R.id.tv_no)?.isShown == true }
        // Tapping the notice's don't-remind button must store show_native as false and go on to
        // the picker.
        activity.findViewById<View>(R.id.tv_no)!!.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The stored flag defaults to true when it is absent, so only a written false passes.
        assertFalse(DataStoreManager.getData("show_native", true) as Boolean)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectActivity::class.java.name, pick.intent.component!!.className)
        // SelectorConfig holds global state, so chooseMode here is whatever this screen set before
        // opening the picker.
        assertEquals(SelectMimeType.ofAll(), SelectorConfig.chooseMode)
        val media = LocalMedia(1, "/sdcard/a.png", "/sdcard/a.png", mimeType = "image/png", width = 8, height = 8, size = 1)
        // Feeds back a picker result with one image under extra_result_media. The path is never
        // opened during this handoff, so it need not exist.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media)))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProcessingActivity::class.java.name, next.component!!.className)
        // The scene key must survive the handoff to processing.
        assertEquals("PLATE", next.getStringExtra("scene_key"))
    }

    /** Once the notice is turned off, a card tap opens the picker at once; sensitive info takes pictures only. */
    @Test
    fun sensitiveInfoPicksPicturesOnlyAndSkipsADismissedNotice() {
        // The flag is written before the screen is built, so the notice step is skipped from the
        // start.
        DataStoreManager.putData("show_native", false)
        val activity = open("SENSITIVE")
        // Measuring and laying out the list by hand makes the first card's view holder exist so it
        // can be clicked.
        activity.mBinding.rvSceneCards.run { measure(0, 0); layout(0, 0, 1080, 1920) }
        activity.mBinding.rvSceneCards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // tv_no being absent from the activity shows that the notice never appeared.
        assertNull(activity.findViewById<View>(R.id.tv_no))
        assertEquals(SelectMimeType.ofImage(), SelectorConfig.chooseMode)
    }
}
