/*
 * Extends BaseResponse with one draft's full detail: its id, target currency, and optional
 * PayDateBean values for the payment date, place and way and the receipt date. It also holds
 * items, commissions, the total, pictures and voice data.
 */
package com.quavoria.dama.models

data class DraftDetailResponse(
    val drafts_id:Int,
    val target_currency_sign:String,
    val pay_date:PayDateBean?,
    val pay_place:PayDateBean?,
    val pay_way:PayDateBean?,
    val items:List<DraftItemBean>?,
    val commission:List<CommissionBean>?,
    val total_amount:PayAmountBean?,
    val pic_urls:List<String>,
    val voice_url:String?,
    val check_price:Boolean?,
    val target_currency_code:String,
    val receipt_date:PayDateBean?,
    val item_display:Boolean,
    val voice_note:String?
): BaseResponse()
