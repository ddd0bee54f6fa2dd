package com.quavoria.dama.ui.profile

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseRepository
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DeviceInfoRequest
import com.quavoria.dama.models.DeviceRequest
import com.quavoria.dama.stubs.server.ApiServer
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.ui.splash.SplashRepository
import com.quavoria.dama.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    fun setUp() = runBlocking {
        ApiServer.start()
        DataStoreManager.clearData()
        val guest = SplashRepository().getAuthorization(DeviceRequest(DeviceInfoRequest("", "manufacturer:test;model:test"), ""))!!
        DataStoreManager.putData("authorization", guest.authorization)
    }


    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /** The login sheet asks for the terms first; with no WeChat on this phone the user stays a guest. */
    @Test
    fun wechatLoginWithoutWechatLeavesTheUserLoggedOut() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val content = profile.findViewById<View>(android.R.id.content)
        profile.findViewById<View>(R.id.tv_login).performClick()
        waitUntil(300) { content.find(LoginDialog::class.java) != null }
        val dialog = content.find(LoginDialog::class.java)!!
        dialog.findViewById<View>(R.id.btn_google_login).performClick()
        assertEquals(profile.getString(R.string.please_agree_terms), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.checkbox).performClick()
        dialog.findViewById<View>(R.id.btn_google_login).performClick()
        waitUntil(300) { content.find(BasePopupView::class.java) == null }
        assertEquals("TOURIST", runBlocking { BaseRepository().getLoginUserInfo()!!.user_type })
        assertEquals(profile.getString(R.string.login_with_arrow), profile.findViewById<TextView>(R.id.tv_login).text.toString())
    }

    /** Sharing the app goes to WeChat; when WeChat can't take it nothing else happens. */
    @Test
    fun shareAppGoesToWechatOnly() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        ShadowToast.reset()
        profile.findViewById<View>(R.id.tv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }
}
