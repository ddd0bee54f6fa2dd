package com.quavoria.dama.models

/**
 * 使用帮助首页 scene bean
 */
data class SceneInfo(
    val description: String,
    val url: String,
    val video_icon_show: Boolean
)
