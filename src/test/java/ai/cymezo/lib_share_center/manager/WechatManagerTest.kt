package ai.cymezo.lib_share_center.manager

import ai.cymezo.lib_share_center.helper.ShareCenterHelper
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.models.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WechatManagerTest {
    /** The app start registers the app id; with no WeChat on the phone login and share are not sent. */
    @Test
    fun withoutWechatNothingIsSent() {
        assertEquals(Constants.WECHAT_ID, ShareCenterHelper.WECHAT_APP_ID)
        val manager = WechatManager.getInstance(ApplicationProvider.getApplicationContext())!!
        assertFalse(manager.api.isWXAppInstalled)
        assertFalse(manager.wechatLogin())
        assertFalse(manager.shareTextURL("https://app.example/invitation-app", "t", "d", 0, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
    }
}
