package com.quavoria.dama.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 相册中的一个媒体文件；duration 单位毫秒，path 可为 content:// 地址，realPath 为文件路径
 */
@Parcelize
data class LocalMedia(
    var id: Long = 0,
    var path: String = "",
    var realPath: String = "",
    var originalPath: String? = null,
    var mimeType: String = "",
    var duration: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var size: Long = 0,
) : Parcelable
