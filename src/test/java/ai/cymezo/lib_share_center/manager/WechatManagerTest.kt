/*
 * Checks the WeChat login round trip under Robolectric: the intent started by the login call is
 * handed to WXEntryActivity as WeChat's reply, and the test watches AuthCallback for the code.
 */
package ai.cymezo.lib_share_center.manager

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.helper.ShareCenterHelper
import ai.cymezo.lib_share_center.ui.WXEntryActivity
import androidx.test.core.app.ApplicationProvider
import com.quavoria.dama.models.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WechatManagerTest {
    /** The app start registers the app id; WeChat answers a login at the entry activity, which hands the code to AuthCallback. */
    @Test
    fun aWechatLoginComesBackToAuthCallbackWithItsCode() {
        assertEquals(Constants.WECHAT_ID, ShareCenterHelper.WECHAT_APP_ID)
        // Starts empty, so a non-empty code proves that onAuthSuccess ran.
        var code = ""
        AuthCallback.onAuthSuccess = { code = it }
        assertTrue(WechatManager.getInstance(ApplicationProvider.getApplicationContext())!!.wechatLogin())
        // Robolectric records the started intent instead of launching it, and that intent carries
        // the login request into the entry activity.
        val answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).create().get()
        assertTrue(code.isNotEmpty())
        // The entry activity finishes itself once it has handled the reply.
        assertTrue(entry.isFinishing)
    }
}
