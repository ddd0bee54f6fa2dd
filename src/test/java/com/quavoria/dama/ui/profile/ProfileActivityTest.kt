package com.quavoria.dama.ui.profile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.config.Config
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.main.MainRepository
import com.quavoria.dama.ui.splash.SplashRepository
import com.blankj.utilcode.util.ClipboardUtils
import com.quavoria.dama.waitUntil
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @Before
    fun setUp() {
        ApiServer.start()
        DataStoreManager.clearData()
        Config.userinfo = null
    }

    /** A new guest (logged in through WeChat when login) whose token the app now uses; returns its user id. */
    private fun user(device: String, login: Boolean): String = runBlocking {
        val u = SplashRepository().getAuthorization(DeviceRequest(DeviceInfoRequest(device, "manufacturer:test;model:test"), device))!!
        DataStoreManager.putData("has_agree_privacy", true)
        DataStoreManager.putData("authorization", u.authorization)
        if (login) BaseRepository().wechatAppLogin("code$device")
        u.user_id!!
    }

    /** The invitation code the server gave the current user. */
    private fun kolCode() = runBlocking { MainRepository().getKolRecord()!!.kol_invite_code }


    private fun ProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsTheGuestsIdAndNoLogout() {
        val id = user("guest-${System.nanoTime()}", false)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { profile.text(R.id.tv_user_id).contains(id) }
        assertEquals(profile.getString(R.string.login_with_arrow), profile.text(R.id.tv_login))
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tv_logout).visibility)
    }

    @Test
    fun aLoggedInUserRedeemsAKolCode() {
        user("kol-${System.nanoTime()}", true)
        val kol = kolCode()
        user("fan-${System.nanoTime()}", true)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { Config.userinfo?.isLogin() == true && profile.findViewById<View>(R.id.tv_logout).isShown }
        profile.findViewById<View>(R.id.ll_invite).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        profile.findViewById<EditText>(R.id.txtMessage).setText(kol)
        profile.findViewById<View>(R.id.txtSumbit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains(kol) == true }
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
        // WeChat is not installed here: the SDK logs that it could not open it.
        waitUntil { ShadowLog.getLogs().any { it.msg.orEmpty().contains("open wx app failed") } }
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

    @Test
    fun aCodeOnTheClipboardBindsOnRefreshAndTheKolIsToldByAServerMessage() {
        user("kol2-${System.nanoTime()}", true)
        val kol = kolCode()
        val kolToken = DataStoreManager.getData("authorization", "")
        user("fan2-${System.nanoTime()}", true)
        ClipboardUtils.copyText(kol)
        val fan = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { ClipboardUtils.getText().isEmpty() }
        fan.finish()
        DataStoreManager.putData("authorization", kolToken)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { profile.findViewById<TextView>(R.id.tv_message)?.text?.contains("invitation code") == true }
        profile.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { runBlocking { BaseRepository().getLoginUserInfo()!!.messages } == null }
    }
}
