package com.quavoria.dama.models

import java.io.Serializable

/**
 * @param label 发票标签
 * @param startTime 开票开始时间
 * @param endTime 开票结束时间
 * @param miniPrice 总额最小值
 * @param maxPrice 总额最大值
 * @param payWay 付款方式
 */
data class FilterRequest(
    var label: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var miniPrice: Int? = null,
    var maxPrice: Int? = null,
    var payWay: List<String>? = null,
    var tags: List<String>? = null,
    var receiptStartTime: String? = null,
    var receiptEndTime: String? = null,
    var useState: Boolean? = null
): Serializable
