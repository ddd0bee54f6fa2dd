package com.quavoria.dama.models

/**
 * 开始扫码请求参数
 * @param category_list：扫码ai能力列表如，["implant"]，["stdimplant"]
 */
data class ScanRecordRequest(
    val original_params: OriginalParams,
    val category_list: MutableList<String>,
    val other_params: String?
)
