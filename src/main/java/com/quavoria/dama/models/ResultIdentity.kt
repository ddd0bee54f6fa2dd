package com.quavoria.dama.models

/**
 * 扫描结果标识，category 为识别类别，如 "audio"
 */
data class ResultIdentity(val category: String)
