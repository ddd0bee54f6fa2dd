/*
 * Extends BaseResponse with InviteRecord entries, integer totals, a currency sign and an
 * invitation code.
 */
package com.quavoria.dama.models

data class InviteHistoryResponse(
        val result: List<InviteRecord>,
        val member_month: Int,
        val user_num: Int,
        val save_costs: Int,
        val current_currency_sign: String,
        val invitation_code: String
) : BaseResponse()
