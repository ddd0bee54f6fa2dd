package com.quavoria.dama.models

/**
 * 视频源数据
 */
data class RecordLogData(
    val duration: Int,
    val cover: String,
    val path: String,
    val type: Boolean,
    val dama_id: Int?,
    val waterPath: String?,
    val timestamp: Long = System.currentTimeMillis()
)
