/*
 * Stores app-wide WeChat settings filled by init. WXBaseActivity reads WECHAT_APP_ID, so init must
 * run before any WeChat callback arrives.
 */
package ai.cymezo.lib_share_center.helper

/**
 *  desc   : 分享中心的初始化辅助类
 **/
object ShareCenterHelper {
    var WECHAT_APP_ID: String? = null
    var APP_KEY: String? = null
    var TRACK: String? = null

    fun init(appId: String?, appKey: String?, track: String?) {
        WECHAT_APP_ID = appId
        APP_KEY = appKey
        TRACK = track
    }
}
