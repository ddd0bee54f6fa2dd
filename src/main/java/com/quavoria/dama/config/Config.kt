/*
 * Process-wide settings: the logged-in user and last algorithm detail as shared mutable state,
 * fixed request codes and intent extras, and the public Pictures and Movies folders each suffixed
 * with the app name. The app name is read through WuMaskApplication's context when Config is first
 * accessed, so that context has to be ready by then. Example: PIC_BASE_FOLDER_NAME is the Pictures
 * directory path, a separator, then the app name.
 */
package com.quavoria.dama.config

import android.os.Environment
import com.quavoria.dama.R
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.models.StyleBitmapParam
import com.quavoria.dama.models.UserInfoResponse
import java.io.File

/**
 *<pre>
 *     desc  : 配置类
 *</pre>
 */
object Config {
    /**
     * Shared by every caller; null until some code assigns it.
     */
    var userinfo : UserInfoResponse?=null
    var lastAlgorithmDetail: StyleBitmapParam? = null

    /**
     * 请求码配置
     */
    const val REQUEST_CAMERA: Int = 909
    const val REQUEST_ALBUM: Int = 910
    const val REQUEST_CROP: Int = 911
    const val REQUEST_PREVIEW: Int = 912
    const val REQUEST_Complete: Int = 913

    /**
     * 结果集
     */
    const val EXTRA_RESULT_SELECTION: String = "extra_result_media"

    /**
     * 压缩后的结果集
     */
    const val EXTRA_RESULT_SELECTION_COMPRESS: String = "extra_result_selection_compress"

    /**
     * 最小分页数量配置
     */
    const val MIN_PAGE_SIZE: Int = 10

    const val ratio_1_1: Int = 100

    const val ratio_11_3: Int = 101


    /**
     * 应用名称
     */
    val APP_NAME: String = WuMaskApplication.Companion.context.getString(R.string.app_name)

    /**
     * 图片基目录
     */
    private val BASE_PIC_DIR: String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator

    /**
     * 视频基目录
     */
    private val BASE_VIDEO_DIR: String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath + File.separator

    /**
     * 图片下载基目录
     */
    val PIC_BASE_FOLDER_NAME: String = BASE_PIC_DIR + APP_NAME

    /**
     * 视频下载基目录
     */
    val VIDEO_BASE_FOLDER_NAME: String = BASE_VIDEO_DIR + APP_NAME
}
