/*
 * Tests the home screen with the stub API server for a guest who has agreed to the privacy terms.
 * One test checks that the scene images load, that the home scene is stored, and that a first back
 * keeps home open while a second back exits. Another checks that the chip version lookup gets an
 * answer. The last checks that a forced update, switched on through a system property, keeps the
 * update dialog up even after back.
 */
package com.quavoria.dama.ui.main

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.quavoria.dama.R
import com.quavoria.dama.guest
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.ChipRespone
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** A guest who has agreed to the privacy terms, as the splash leaves it. */
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        guest("")
        DataStoreManager.putData("has_agree_privacy", true)
    }

    @Test
    fun homeShowsTheScenesAndASecondBackExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sensitive card's image is expected as a bitmap, so waiting for one means that image
        // load has finished.
        waitUntil { main.findViewById<ImageView>(R.id.iv_sensitive).drawable is BitmapDrawable }
        // the face and plate cards are loaded as GIFs
        waitUntil { listOf(R.id.iv_face, R.id.iv_plate).all { main.findViewById<ImageView>(it).drawable is GifDrawable } }
        // Home stores its scene data once it has loaded; a null here means it was never saved.
        assertNotNull(DataStoreManager.readHomeScene())
        // The first back must only arm the exit, so home is not finishing yet. The second back
        // ends it.
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theChipVersionLookupOfADimensityPhoneReachesTheServer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var answer: ChipRespone? = null
        // Observing with the activity as owner delivers values only while it is started, which
        // setup ensures. The wait ends on the first non-null answer.
        MainViewModel().getChipDetectionVersion(6983, "tianji").observe(main) { answer = it }
        waitUntil { answer != null }
    }

    @Test
    fun aForcedUpdateBlocksHomeWithTheUpdateDialog() {
        // Set before home is built, and cleared in finally so later tests in the same JVM do not
        // see it.
        System.setProperty("dama.api.forcedUpdate", "true")
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil { main.findViewById<View>(R.id.tv_update)?.isShown == true }
            main.onBackPressedDispatcher.onBackPressed()
            // The dialog is still shown after back, so this forced update cannot be dismissed that
            // way.
            assertTrue(main.findViewById<View>(R.id.tv_update).isShown)
        } finally {
            System.clearProperty("dama.api.forcedUpdate")
        }
    }
}
