package com.quavoria.dama.models

/**
 * 开始扫码record_identity返参
 * @param scan_id: 扫码任务id
 * @param put_url: 返回一个待填入的 oss key, app 自行上传 oss，如用户无需上传，则为空""
 */
data class ScanRecordResponse(
    val scan_id: Int,
    val put_url: String?
) :BaseResponse()
