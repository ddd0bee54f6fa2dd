/*
 * Response model with a nullable first-use flag and four Int fields that default to zero.
 */
package com.quavoria.dama.models

data class ShopProductIdRespone(
    val first_use_state: Boolean?,
    val smaller_five: Int = 0,
    val smaller_one: Int = 0,
    val one_year: Int = 0,
    val one_month: Int = 0
) : BaseResponse()
