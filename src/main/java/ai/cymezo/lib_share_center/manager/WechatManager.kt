/*
 * Wraps a single WeChat SDK handle for login, web-page and image sharing, and opening the app.
 * getInstance builds the manager once from the application context, and the constructor registers
 * the app id from ShareCenterHelper right away, so every request goes through an already
 * registered api. Login and share calls only send a request and return whether the SDK accepted
 * it. The image paths first download the picture on a new thread, then save and send it from that
 * same thread.
 */
package ai.cymezo.lib_share_center.manager

import ai.cymezo.lib_share_center.helper.ShareCenterHelper
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.blankj.utilcode.util.ImageUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URL

/**
 *  desc   : 微信登录、分享、打开微信；结果由 WXEntryActivity 按 transaction 分发到各回调
 */
class WechatManager private constructor(context: Context) {

    /**
     * Created and registered when the manager is built; since getInstance keeps one instance,
     * registerApp runs once per process.
     */
    val api: IWXAPI = WXAPIFactory.createWXAPI(context, ShareCenterHelper.WECHAT_APP_ID, true).apply {
        registerApp(ShareCenterHelper.WECHAT_APP_ID)
    }

    /**
     * The property api already compiles to a JVM getter named getApi, so this function is renamed
     * wxApi for Java to avoid a signature clash.
     */
    @JvmName("wxApi")
    fun getApi(): IWXAPI = api

    /**
     * 拉起微信授权，code 经 AuthCallback 返回
     */
    fun wechatLogin(): Boolean {
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "quavoria_login"
            transaction = "idphoto_login"
        }
        return api.sendReq(req)
    }

    /**
     * Alias of wechatLogin; it returns the SDK's send result, not the code.
     */
    fun getWechatCode(): Boolean = wechatLogin()

    fun openWechat(): Boolean = api.openWXApp()

    /**
     * 分享网页；scene 0 为会话，1 为朋友圈。结果经 ShareCallback 返回
     */
    fun shareTextURL(url: String, title: String, description: String, scene: Int, thumb: Bitmap): Boolean {
        val message = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).apply {
            this.title = title
            this.description = description
            // The thumbnail is scaled to a fixed 120 by 120 whatever the source aspect ratio.
            setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true))
        }
        return send(message, scene)
    }

    fun saveToAlbum(url: String?) {
        loadImage(url) { ImageUtils.save2Album(it, Bitmap.CompressFormat.JPEG) }
    }

    /**
     * 下载图片，存入相册后分享给微信
     */
    fun saveAndShare(url: String?, scene: Int) {
        // This lambda runs on the download thread, so saving and sending both happen off the main
        // thread, and the send result is not returned to the caller.
        loadImage(url) {
            ImageUtils.save2Album(it, Bitmap.CompressFormat.JPEG)
            val message = WXMediaMessage(WXImageObject(it)).apply {
                // Keeps the aspect ratio at 120 px wide: a 1080 by 1920 image gives 120 * 1920 /
                // 1080 = 213 px high; coerceAtLeast(1) keeps a zero width from dividing by zero.
                setThumbImage(Bitmap.createScaledBitmap(it, 120, 120 * it.height / it.width.coerceAtLeast(1), true))
            }
            send(message, scene)
        }
    }

    private fun send(message: WXMediaMessage, scene: Int): Boolean {
        val req = SendMessageToWX.Req().apply {
            transaction = "22"
            this.message = message
            // Only scene 1 selects the timeline; 0 and every other value, such as 2 or -1, go to a
            // chat session.
            this.scene = if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        return api.sendReq(req)
    }

    private fun loadImage(url: String?, onLoaded: (Bitmap) -> Unit) {
        // Null or empty URLs return at once and no thread starts.
        if (url.isNullOrEmpty()) return
        Thread {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                // A stream that cannot be decoded gives null, so onLoaded is skipped and nothing
                // is logged.
                if (bitmap != null) onLoaded(bitmap)
            } catch (e: Exception) {
                Log.e("WechatManager", "load $url failed", e)
            }
        }.start()
    }

    companion object {
        @Volatile
        private var instance: WechatManager? = null

        /**
         * Double-checked locking on the volatile field: only the first caller's context is used,
         * as its application context, later arguments are ignored, and an instance is always
         * returned.
         */
        fun getInstance(context: Context): WechatManager? =
            instance ?: synchronized(this) {
                instance ?: WechatManager(context.applicationContext).also { instance = it }
            }
    }
}
