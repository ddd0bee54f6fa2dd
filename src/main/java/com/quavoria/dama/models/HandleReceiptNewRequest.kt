package com.quavoria.dama.models

/**
 * Leave points null to send no coordinates; oss_id alone identifies the image.
 */
data class HandleReceiptNewRequest(
    val oss_id: Int,                       // 图片唯一标识
    val points: List<List<Int>>? = null  // 坐标点（可为空）
)
