/*
 * Starts SplashActivity against the local ApiServer with DataStoreManager cleared and follows the
 * first screen. The tests cover the privacy button, the guest "authorization" stored after
 * agreeing, the preloaded splash video and home scenes, and the move to MainActivity, even with
 * the server stopped. opened() peeks at the next started activity without consuming it, so
 * waitUntil can poll it and the assertion can read it again.
 */
package com.quavoria.dama.ui.splash

import android.view.View
import com.quavoria.dama.R
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.main.MainActivity
import com.quavoria.dama.waitUntil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() {
        // The server is started and stored data is cleared before every test, so none of them sees
        // another's agreement or token.
        ApiServer.start()
        DataStoreManager.clearData()
    }

    /** Lets the main looper's clock and the background threads run until check holds. */

    private fun SplashActivity.opened() = shadowOf(this).peekNextStartedActivity()?.component?.className

    @Test
    fun firstStartAsksForPrivacyAndAgreeingFetchesAGuestIdentity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On a first start the agree button must be visible; apply asserts this and then returns
        // the view to click.
        splash.findViewById<View>(R.id.tv_agree).apply { assertTrue(isShown) }.performClick()
        waitUntil { splash.opened() != null }
        assertEquals(MainActivity::class.java.name, splash.opened())
        assertTrue(DataStoreManager.getData("has_agree_privacy", false))
        // A non-empty authorization shows that agreeing led to a guest identity from the server.
        assertTrue(DataStoreManager.getData("authorization", "").isNotEmpty())
    }

    @Test
    fun splashPreloadsTheNextSplashVideoAndTheHomeScenes() {
        // The activity is not kept; only the data it stores is checked.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Both the video URL and the home scene must be stored before checking.
        waitUntil { DataStoreManager.getData("splash_video_url", "").isNotEmpty() && DataStoreManager.readHomeScene() != null }
        // The stored path must name a downloaded file with content, not just be set.
        assertTrue(File(DataStoreManager.getData("latest_splash_video_path", "")).length() > 0)
        // The home scenes read back must include the PERSON key.
        assertTrue(DataStoreManager.readHomeScene()!!.scenes.any { it.scene_key == "PERSON" })
    }

    @Test
    fun anAgreedStartSkipsThePrivacyDialogAndOpensHomeAfterTheSplash() {
        // The flag is stored before the activity is built, so the splash reads it at start.
        DataStoreManager.putData("has_agree_privacy", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A null lookup means the privacy layout was never inflated.
        assertNull(splash.findViewById<View>(R.id.tv_agree))
        waitUntil { splash.opened() != null }
        assertEquals(MainActivity::class.java.name, splash.opened())
        assertTrue(DataStoreManager.getData("authorization", "").isNotEmpty())
    }

    @Test
    fun anOfflineFirstStartStillGoesOnToHome() {
        // The try/finally restarts the server even when an assertion fails.
        ApiServer.stop()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            splash.findViewById<View>(R.id.tv_agree).performClick()
            waitUntil { splash.opened() != null }
            assertEquals(MainActivity::class.java.name, splash.opened())
            // With no server no guest token is stored, yet the splash still moves on to
            // MainActivity.
            assertTrue(DataStoreManager.getData("authorization", "").isEmpty())
        } finally {
            ApiServer.start()
        }
    }
}
