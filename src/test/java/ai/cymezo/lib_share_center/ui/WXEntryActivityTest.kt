/*
 * Sends a WeChat payment through BaseViewModel, feeds the intent it started to WXPayEntryActivity,
 * and checks that the cancel outcome reaches PayCallback.onPayFail.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.callback.PayCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.models.WechatParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /** A payment the user cancels in WeChat comes back at WXPayEntryActivity (manifest alias) and reaches PayCallback as a failure. */
    @Test
    fun aCancelledWechatPaymentReachesPayCallbackAsAFailure() {
        val app = RuntimeEnvironment.getApplication()
        // Stays null unless onPayFail is called, so the later equality also proves that the
        // callback ran.
        var failed: String? = null
        PayCallback.onPayFail = { failed = it }
        val params = WechatParams("wx-app", "nonce", "Sign=WXPay", "1", "wx-prepay", "sign", 1700000000)
        BaseViewModel().payWithWechatParams(params, WechatManager.getInstance(app)!!.api)
        val answer = shadowOf(app).nextStartedActivity
        // The intent names a class under the app's own package, yet the test builds the library's
        // WXPayEntryActivity from it, so the two must resolve to the same screen.
        assertEquals("${app.packageName}.wxapi.WXPayEntryActivity", answer.component!!.className)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).create().get()
        // The failure carries the app's pay_cancel string.
        assertEquals(app.getString(R.string.pay_cancel), failed)
        assertTrue(entry.isFinishing)
    }
}
