/*
 * Integer codes for which media kinds a picker may offer, with matching accessor functions.
 */
package com.quavoria.dama.config

/**
 * 相册可选的媒体类型
 */
object SelectMimeType {
    const val TYPE_ALL = 0
    const val TYPE_IMAGE = 1
    const val TYPE_VIDEO = 2

    fun ofAll() = TYPE_ALL

    fun ofImage() = TYPE_IMAGE

    fun ofVideo() = TYPE_VIDEO
}
