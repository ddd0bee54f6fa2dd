package com.quavoria.dama.models

/**
 * 扫码结果请求参数
 * @param result_identitys：扫码结果标识集合
 */
data class ScanRecordResultRequest (
    val result_identitys: List<Any>
)
