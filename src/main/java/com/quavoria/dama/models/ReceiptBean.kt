/*
 * Holds one receipt as a Serializable data class, with its category, line items, tags,
 * commissions, picture size and picture URLs; only selected and category can be reassigned.
 */
package com.quavoria.dama.models

import java.io.Serializable

/**
 * selected defaults to false, so callers may omit it, yet equals, hashCode and copy still include
 * it.
 */
data class ReceiptBean(
    val id: Int,
    val invoice_index: Int,
    val pay_time: String,
    val pay_place: String,
    val pay_way: String?,
    val total_price: Int,
    val target_currency_code: String,
    val whether_delete: Boolean,
    val use_state: Boolean, //use_state=0代表草稿，use_state=1代表报销
    val target_currency_sign: String,
    var selected: Boolean = false,
    var category: CategoryBean,
    val items: List<DraftItemBean>,
    val note: String?,
    val tags: List<TagBean>,
    val commission: List<CommissionBean>?,
    /**
     * 第一个值为图片的宽度，第二个值为图片的高度
     */
    val pic_size: List<Int>,
    /**
     * 若没有图片，则返回[]，
     * 《若没有删除图片的权限，具有编辑该条记录权限或为认证用户，则返回《无权限查看该票据》图片，
     * 若没有权限或已使用公账，则返回《无权限编辑该票据》图片
     */
    val pic_urls: List<String>,
    val receipt_date: String,
    val item_display: Boolean
) : Serializable
