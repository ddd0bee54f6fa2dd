/*
 * Sets up app-wide services at process start and exposes the application as a static context for
 * singletons.
 */
package com.quavoria.dama

import ai.cymezo.lib_share_center.helper.ShareCenterHelper
import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.hjq.toast.Toaster
import com.quavoria.dama.models.Constants
import java.io.File

/**
 *<pre>
 *     desc  : 应用入口，为各单例提供全局 Context
 *</pre>
 */
class WuMaskApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws, which isInitialized lets callers check
         * first.
         */
        lateinit var context: Context

        fun isInitialized(): Boolean = ::context.isInitialized
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        Utils.init(this)
        // 日志同时写入 cacheDir/logs，反馈与客服上传的就是这里的文件
        LogUtils.getConfig().setLog2FileSwitch(true).setDir(File(cacheDir, "logs"))
        Toaster.init(this)
        // 微信登录/分享/支付的回调页读取此处的 appId
        ShareCenterHelper.init(Constants.WECHAT_ID, Constants.WECHAT_SECRET, null)
    }
}
