/*
 * Turns WeChat pay responses into PayCallback events and finishes after each one. Incoming
 * requests are ignored.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.R
import ai.cymezo.lib_share_center.callback.PayCallback

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class WXPayEntryActivity : WXBaseActivity() {
    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // A response of any type other than pay is reported as a cancel.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handleResult(resp.errCode)
        } else {
            PayCallback.onPayFail?.invoke(getString(R.string.pay_cancel))
        }
        finish()
    }

    /**
     * Only ERR_OK counts as success. User cancel and every other error code both send the
     * pay_cancel text.
     */
    private fun handleResult(errCode: Int) {
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                PayCallback.onPaySuccess?.invoke(getString(R.string.pay_success))
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                PayCallback.onPayFail?.invoke(getString(R.string.pay_cancel))
            }
            else -> {
                PayCallback.onPayFail?.invoke(getString(R.string.pay_cancel))
            }
        }
    }
}
