/*
 * Holds a draft's picture URLs, optional payment fields and total amount, plus a flag that marks
 * the draft as new.
 */
package com.quavoria.dama.models

data class DraftBean(
    val id: Int?=null,
    val pic_urls: List<String>,
    val pay_date: String?=null,
    val pay_place: String?=null,
    val pay_way: String?=null,
    val currency_sign: String?=null,
    val total_amount: Int?=null,
    val new_draft: Boolean
)
