/*
 * Holds global share listeners that WXEntryActivity invokes with a result message.
 */
package ai.cymezo.lib_share_center.callback

/**
 *  desc   : 微信分享结果回调
 */
object ShareCallback {
    var onShareSuccess: ((String) -> Unit)? = null
    var onShareFail: ((String) -> Unit)? = null
}
