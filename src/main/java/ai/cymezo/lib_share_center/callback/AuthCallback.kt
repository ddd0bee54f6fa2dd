/*
 * Holds global login listeners that WXEntryActivity invokes with an auth code or an error message.
 */
package ai.cymezo.lib_share_center.callback

/**
 *  desc   : 微信认证结果回调
 */
object AuthCallback {
    var onAuthSuccess: ((String) -> Unit)? = null
    var onAuthFail: ((String) -> Unit)? = null
}
