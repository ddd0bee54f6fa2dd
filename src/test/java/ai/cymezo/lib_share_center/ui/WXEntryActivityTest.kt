package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.callback.PayCallback
import android.content.Intent
import android.os.Bundle
import com.quavoria.dama.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /** The intent WeChat sends back to the app with a response, signed as the SDK checks it. */
    private fun fromWechat(resp: BaseResp) = Intent().putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", "resp").putExtra("_mmessage_sdkVersion", 0)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("resp", 0, "com.tencent.mm"))
        .putExtra("_wxapi_command_type", resp.type)

    @Test
    fun aWechatLoginReachesAuthCallbackWithItsCode() {
        var code: String? = null
        AuthCallback.onAuthSuccess = { code = it }
        val resp = SendAuth.Resp().apply { this.code = "wx-code-42"; transaction = "idphoto_login"; errCode = BaseResp.ErrCode.ERR_OK }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(resp)).create().get()
        assertEquals("wx-code-42", code)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun aCancelledWechatPaymentReachesPayCallbackAsAFailure() {
        var failed: String? = null
        PayCallback.onPayFail = { failed = it }
        val resp = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWechat(resp)).create().get()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_cancel), failed)
        assertTrue(entry.isFinishing)
    }
}
