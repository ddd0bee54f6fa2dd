/*
 * Receipt data extending BaseResponse and Serializable; Java serialization succeeds only if the
 * list elements (DraftItemBean, TagBean, CommissionBean) are serializable.
 */
package com.quavoria.dama.models

import java.io.Serializable

/**
 * tags is the only reassignable property.
 */
data class CreateReceiptResponse(
        val id: Int,
        val pic_urls: List<String>,
        val pay_time: String,
        val pay_place: String,
        val pay_way: String?,
        val note: String?,
        val total_price: Int,
        val target_currency_code: String,
        val target_currency_sign: String,
        val items: List<DraftItemBean>,
        var tags: List<TagBean>,
        val commission: List<CommissionBean>?,
        val receipt_date: String,
        val item_display: Boolean
) : BaseResponse(), Serializable
