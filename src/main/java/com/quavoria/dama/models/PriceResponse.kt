/*
 * Extends BaseResponse with smaller_five, smaller_one, a first_use_state flag and PriceMember
 * pricing.
 */
package com.quavoria.dama.models

data class PriceResponse(
    val smaller_five: Long,
    val smaller_one: Long,
    val first_use_state: Boolean,
    val member: PriceMember
) : BaseResponse()
