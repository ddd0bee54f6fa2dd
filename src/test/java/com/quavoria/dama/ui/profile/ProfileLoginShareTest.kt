/*
 * Drives the profile screen under Robolectric in two ways: logging in through the login sheet, and
 * sharing the app. Before each test, setUp starts the API server stub, clears stored data and
 * calls guest(), and then the test builds a fresh ProfileActivity. WeChat is played by
 * wechatAnswer, which takes the next activity the profile started, checks that its target is the
 * app's entry activity, and creates that activity with the same intent. The tests then assert that
 * the entry activity finishes itself. Popups are added as views under the content view, so find
 * walks that tree to reach them.
 */
package com.quavoria.dama.ui.profile

import ai.cymezo.lib_share_center.ui.WXEntryActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.guest
import com.quavoria.dama.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileLoginShareTest {
    @Before
    fun setUp() {
        ApiServer.start()
        // The server is already up when the stored data is cleared and guest() runs, so each test
        // starts without what an earlier test saved.
        DataStoreManager.clearData()
        guest()
    }


    /**
     * Depth-first: the view itself if it is of type, otherwise the first match among its children
     * in child order; null when nothing matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /** WeChat's answer to a request of the profile: the app's entry activity (manifest alias), opened with it. */
    private fun ProfileActivity.wechatAnswer(): WXEntryActivity {
        // nextStartedActivity takes the intent off the queue, so a second call would see a later
        // start or null.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals("$packageName.wxapi.WXEntryActivity", intent.component!!.className)
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).create().get()
    }

    /** The login sheet asks for the terms first; WeChat's approval logs the user in as the server's user. */
    @Test
    fun wechatLoginLogsTheUserIn() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val content = profile.findViewById<View>(android.R.id.content)
        profile.findViewById<View>(R.id.tv_login).performClick()
        // Polls instead of asserting at once, because the sheet may be added after the click
        // returns.
        waitUntil(300) { content.find(LoginDialog::class.java) != null }
        val dialog = content.find(LoginDialog::class.java)!!
        dialog.findViewById<View>(R.id.btn_google_login).performClick()
        // With the box unchecked, the first click is expected to give the terms toast.
        assertEquals(profile.getString(R.string.please_agree_terms), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.checkbox).performClick()
        dialog.findViewById<View>(R.id.btn_google_login).performClick()
        assertTrue(profile.wechatAnswer().isFinishing)
        // Done once the logout control shows and no popup is left in the content tree, so the
        // sheet has gone away.
        waitUntil(300) { profile.findViewById<View>(R.id.tv_logout).isShown && content.find(BasePopupView::class.java) == null }
        // The !! makes the test fail if no login user was stored.
        val user = runBlocking { BaseRepository().getLoginUserInfo()!! }
        assertEquals("LOGIN", user.user_type)
        assertEquals(user.user_info!!.nickname, profile.findViewById<TextView>(R.id.tv_login).text.toString())
    }

    /** Sharing the app goes to WeChat, which answers at the entry activity; nothing else happens. */
    @Test
    fun shareAppGoesToWechat() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Cleared so that a toast left from setup cannot pass for one from the share click.
        ShadowToast.reset()
        profile.findViewById<View>(R.id.tv_share).performClick()
        // Runs the main-looper work posted by the click, so any toast or activity start has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(profile.wechatAnswer().isFinishing)
        assertNull(ShadowToast.getLatestToast())
    }
}
