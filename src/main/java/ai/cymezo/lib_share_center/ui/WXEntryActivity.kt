/*
 * Receives WeChat responses and routes them by the transaction tag set on the original request.
 * Share and login results are reported through ShareCallback or AuthCallback. The activity
 * finishes after every response, including on errors.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.R
import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.callback.ShareCallback

import android.util.Log

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth

class WXEntryActivity : WXBaseActivity() {
    override fun onReq(req: BaseReq) {
        Log.e("123", "onReq:${Gson().toJson(req)}")
    }

    override fun onResp(resp: BaseResp) {
        Log.e("123", "onResp:type=${resp.type}, errCode=${resp.errCode}")
        try {
            // A share request must set transaction to "22" and a login request "idphoto_login" to
            // get a result reported. Any other tag closes the activity without invoking a
            // listener.
            when (resp.transaction) {
                "22" -> {
                    dealShare(resp)
                    finish()
                }
                "idphoto_login" -> {
                    dealAuth(resp)
                    finish()
                }
                "ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM" -> {
                    val msg: String? = (resp as WXLaunchMiniProgram.Resp).extMsg
                    finish()
                }
                else -> {
                    finish()
                }
            }
        } catch (e: Exception) {
            // A failed cast, a null auth code or a throwing listener all land here, and the
            // activity still closes.
            finish()
        }
    }

    /**
     * Maps errCode to one message. ERR_OK sends the success text, user cancel sends the cancel
     * text, and any other code sends the failure text. If the matching listener is null, nothing
     * is reported.
     */
    private fun dealShare(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                ShareCallback.onShareSuccess?.invoke(getString(R.string.share_success))
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ShareCallback.onShareFail?.invoke(getString(R.string.share_cancel))
            }
            else -> {
                ShareCallback.onShareFail?.invoke(getString(R.string.share_failed))
            }
        }
    }

    private fun dealAuth(baseResp: BaseResp) {
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // On success the response is a SendAuth.Resp, and its code is passed to
                // onAuthSuccess instead of a message.
                val code = (baseResp as SendAuth.Resp).code
                Log.e("123", "auth code received")
                // A null code throws here, and onResp's catch then just finishes.
                AuthCallback.onAuthSuccess?.invoke(code!!)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                AuthCallback.onAuthFail?.invoke(getString(R.string.auth_cancel))
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                AuthCallback.onAuthFail?.invoke(getString(R.string.auth_deny))
            }
            else -> {
                AuthCallback.onAuthFail?.invoke(getString(R.string.auth_failed))
            }
        }
    }
}
