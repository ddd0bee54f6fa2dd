package com.quavoria.dama.ui.profile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.config.Config
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.stubs.server.ApiServer
import com.blankj.utilcode.util.ClipboardUtils
import com.quavoria.dama.guest
import com.quavoria.dama.waitUntil
import com.quavoria.dama.wechatLogin
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        Config.userinfo = null
    }

    /**
     * A new guest whose token the app now uses; with login, logged in through WeChat as a new user,
     * who has read the server's welcome message unless welcome. Returns its user id.
     */
    private fun user(device: String, login: Boolean, welcome: Boolean = false): String {
        val id = guest(device)
        DataStoreManager.putData("has_agree_privacy", true)
        if (login) wechatLogin(fresh = true)
        if (login && !welcome) runBlocking { ProfileRepository().read() }
        return id
    }

    /** The KOL of the server's data file who logged in on another phone (README). */
    private val kol = "K4ABK"


    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsTheGuestsIdAndNoLogout() {
        val id = user("guest-${System.nanoTime()}", false)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { profile.text(R.id.tv_user_id).contains(id) }
        assertEquals(profile.getString(R.string.login_with_arrow), profile.text(R.id.tv_login))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tv_logout).visibility)
    }

    /** An unknown code is refused with the server's reason as a toast; the KOL's code binds and opens the redeemed dialog. */
    @Test
    fun aLoggedInUserRedeemsAKolCode() {
        user("fan-${System.nanoTime()}", true)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { Config.userinfo?.isLogin() == true && profile.findViewById<View>(R.id.tv_logout).isShown }
        for ((code, answered) in listOf<Pair<String, () -> Boolean>>(
            "NOSUCH" to { ShadowToast.getTextOfLatestToast() == "Invitation code NOSUCH not found" },
            kol to { profile.findViewById<TextView>(R.id.tv_desc)?.text == "You redeemed the invitation code $kol of Lin (KOL)." })) {
            // a second tap within half a second is ignored (clickNoRepeat)
            waitUntil { profile.findViewById<View>(R.id.ll_invite).performClick(); profile.findViewById<EditText>(R.id.txtMessage) != null }
            profile.findViewById<EditText>(R.id.txtMessage).setText(code)
            profile.findViewById<View>(R.id.txtSumbit).performClick()
            waitUntil(check = answered)
        }
        assertEquals("已成功兑换", profile.text(R.id.tv_title))
    }

    @Test
    fun logoutTurnsTheUserBackIntoANewGuest() {
        val id = user("out-${System.nanoTime()}", true)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { profile.findViewById<View>(R.id.tv_logout).isShown }
        profile.findViewById<View>(R.id.tv_logout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        profile.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { !profile.findViewById<View>(R.id.tv_logout).isShown }
        assertNotEquals(id, DataStoreManager.getData("user_id", ""))
        assertTrue(profile.text(R.id.tv_user_id).contains(DataStoreManager.getData("user_id", "")))
    }

    @Test
    fun customerServiceCopiesTheWechatIdUploadsTheLogsThenOpensWechat() {
        user("cs-${System.nanoTime()}", false)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        File(profile.cacheDir, "logs").apply { mkdirs() }.resolve("app.log").writeText("started\n")
        waitUntil { Config.userinfo != null }
        profile.findViewById<View>(R.id.ll_customer_service).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("13000000000", ClipboardUtils.getText().toString())
        profile.findViewById<View>(R.id.iv_ok).performClick()
        waitUntil { shadowOf(profile.application).peekNextStartedActivity()?.`package` == "com.tencent.mm" }
    }

    @Test
    fun deletingTheAccountClearsTheDataAndClosesTheApp() {
        user("del-${System.nanoTime()}", true)
        Config.userinfo = runBlocking { BaseRepository().getLoginUserInfo() }
        val screen = Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_delete_account).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("", DataStoreManager.getData("authorization", ""))
    }

    /** A new user sees the server's welcome message until it is confirmed; a KOL code on the clipboard binds. */
    @Test
    fun aNewUserReadsTheWelcomeMessageAndACodeOnTheClipboardBinds() {
        user("fan2-${System.nanoTime()}", true, welcome = true)
        ClipboardUtils.copyText(kol)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { ClipboardUtils.getText().isEmpty() && ShadowToast.showedToast("Bound to invitation code $kol") }
        waitUntil { profile.findViewById<TextView>(R.id.tv_message)?.text?.contains("logged in with WeChat") == true }
        profile.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { runBlocking { BaseRepository().getLoginUserInfo()!!.messages } == null }
    }
}
