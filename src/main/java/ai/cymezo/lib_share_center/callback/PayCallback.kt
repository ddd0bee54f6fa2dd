/*
 * Holds global pay listeners that WXPayEntryActivity invokes with a result message.
 */
package ai.cymezo.lib_share_center.callback

/**
 *  desc   : 微信支付结果回调
 */
object PayCallback {
    var onPaySuccess: ((String) -> Unit)? = null
    var onPayFail: ((String) -> Unit)? = null
}
