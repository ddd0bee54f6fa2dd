/*
 * Describes a partial change to a draft: each of the nine fields defaults to null, so a caller
 * sets only the values it means to change and leaves the rest null.
 */
package com.quavoria.dama.models

data class ModifyDraftRequest(
        val pay_date: String? = null,
        val pay_place: String? = null,
        val pay_way: String? = null,
        val commission: List<CommissionBean>? = null,
        val total_amount: Int? = null,
        val items: List<DraftItemBean>? = null,
        val currency_code: String? = null,
        val receipt_date: String? = null,
        val item_display: Boolean? = null
)
