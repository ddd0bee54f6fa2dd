/*
 * Extends BaseResponse with a list of ReceiptBean invoices, a people count and a currency code.
 */
package com.quavoria.dama.models

data class AaDetailResponse(
    val invoices: List<ReceiptBean>,
    val people_num: Int,
    val currency_code: String
) : BaseResponse()
