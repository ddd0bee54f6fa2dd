/*
 * Exposes methods to page JavaScript, each forwarding to WechatManager or closing the host. Bridge
 * calls arrive off the UI thread, so the save and share methods post their work to it through the
 * Activity. mContext must be an Activity, or the cast in those methods throws.
 */
package ai.cymezo.lib_share_center.helper

import ai.cymezo.lib_share_center.manager.WechatManager

import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface

/**
 *  desc   : H5 和客户端交互辅助类
 **/
class ShareCenterJsMethod(private val mContext: Context) {
    @JavascriptInterface
    fun saveToAlbum(url: String?) {
        (mContext as Activity).runOnUiThread {
            WechatManager.getInstance(mContext)!!.saveToAlbum(url)
        }
    }

    @JavascriptInterface
    fun shareToFriend(url: String?) {
        (mContext as Activity).runOnUiThread {
            // The second argument is 0 here and 1 in shareToMoments, which is the only difference
            // between the two calls.
            WechatManager.getInstance(mContext)!!.saveAndShare(url, 0)
        }
    }

    @JavascriptInterface
    fun shareToMoments(url: String?) {
        (mContext as Activity).runOnUiThread {
            WechatManager.getInstance(mContext)!!.saveAndShare(url, 1)
        }
    }

    @JavascriptInterface
    fun cashout() {
        // Unlike the save and share methods, this runs directly on the JavaScript bridge thread.
        WechatManager.getInstance(mContext)!!.getWechatCode()
    }

    @JavascriptInterface
    fun homeBack() {
        (mContext as Activity).finish()
    }
}
