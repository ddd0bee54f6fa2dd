package com.quavoria.dama.stubs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.SendReqCallback
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.opensdk.utils.ILog
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

/**
 * Stands in for the WeChat app (com.tencent.mm) on this phone, behind the served OpenSDK's
 * WXAPIFactory.createWXAPI (a Robolectric shadow, registered in robolectric.properties). WeChat is
 * installed and new enough, and one WeChat account is signed in on it. A sign-in request is
 * approved, a share is delivered, a payment is cancelled by the user: each answer reaches the app
 * as WeChat sends it, an intent to the app's .wxapi entry activity carrying the response's bundle,
 * which handleIntent turns back into the response. Nothing is ever paid.
 */
@Implements(WXAPIFactory::class)
class ShadowWXAPIFactory {
    companion object {
        @JvmStatic
        @Implementation
        fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean): IWXAPI = PhoneWeChat(context.packageName)
    }
}

/** WeChat as the app's [IWXAPI] sees it; it starts the app's activities as the phone does, not from the app's context. */
class PhoneWeChat(private val appPackage: String) : IWXAPI {

    /** The one WeChat account on this phone and the sign-in codes WeChat gave out for it. */
    object Account {
        val openId = "o" + UUID.randomUUID().toString().replace("-", "").take(27)
        private val codes = mutableSetOf<String>()

        @Synchronized
        internal fun newCode() = UUID.randomUUID().toString().replace("-", "").also { codes += it }

        /** What WeChat's server tells the app's server for a code: the account's openid, once a code. */
        @Synchronized
        fun openIdOf(code: String): String? = openId.takeIf { codes.remove(code) }
    }

    override fun registerApp(appId: String?) = true
    override fun registerApp(appId: String?, flags: Long) = true
    override fun unregisterApp() {}
    override fun detach() {}
    override fun setLogImpl(log: ILog?) {}
    override fun isWXAppInstalled() = true
    override fun getWXAppSupportAPI() = Build.SDK_INT

    override fun openWXApp(): Boolean {
        RuntimeEnvironment.getApplication().startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(WECHAT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** The user approves a sign-in, sends a share and cancels a payment; WeChat answers the request's transaction. */
    override fun sendReq(req: BaseReq): Boolean {
        if (!req.checkArgs()) return false
        val (resp, entry) = when (req) {
            is SendAuth.Req -> SendAuth.Resp().apply { code = Account.newCode(); state = req.state } to "WXEntryActivity"
            is SendMessageToWX.Req -> SendMessageToWX.Resp() to "WXEntryActivity"
            is PayReq -> PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; prepayId = req.prepayId; extData = req.extData } to "WXPayEntryActivity"
            else -> return false
        }
        resp.transaction = req.transaction
        return sendResp(resp, entry)
    }

    override fun sendReq(req: BaseReq, callback: SendReqCallback?) = sendReq(req)

    override fun sendResp(resp: BaseResp) = false

    private fun sendResp(resp: BaseResp, entry: String): Boolean {
        val extras = Bundle().also { resp.toBundle(it) }
        extras.putString(ConstantsAPI.APP_PACKAGE, WECHAT)
        RuntimeEnvironment.getApplication().startActivity(Intent().setClassName(appPackage, "$appPackage.wxapi.$entry")
            .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** An intent WeChat sent back becomes its response again, for the entry activity's handler. */
    override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
        val extras = intent?.extras?.takeIf { it.getString(ConstantsAPI.APP_PACKAGE) == WECHAT } ?: return false
        val resp = when (extras.getInt("_wxapi_command_type")) {
            ConstantsAPI.COMMAND_SENDAUTH -> SendAuth.Resp(extras)
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> SendMessageToWX.Resp(extras)
            ConstantsAPI.COMMAND_PAY_BY_WX -> PayResp(extras)
            else -> return false
        }
        handler?.onResp(resp)
        return true
    }

    private companion object {
        const val WECHAT = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME
    }
}
