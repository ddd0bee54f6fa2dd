package com.quavoria.dama.models

/**
 * 录制文件
 */
data class RecordListResponse(
    val result: List<RecordBean>,
    val  next: Boolean
): BaseResponse()
