package com.quavoria.dama.utils

/**
 * 媒体类型判断
 */
object PictureMimeType {

    fun isHasVideo(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("video")

    /**
     * content:// 开头的地址需经 ContentResolver 读取
     */
    fun isContent(url: String?): Boolean = url != null && url.startsWith("content://")
}
