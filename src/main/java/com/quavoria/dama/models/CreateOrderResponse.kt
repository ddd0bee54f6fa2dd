/*
 * Result of order creation, extending BaseResponse; all five fields are non-null.
 */
package com.quavoria.dama.models

data class CreateOrderResponse(
    val order_id: String,
    val price: Int,
    val state: String,
    val type: String,
    val dama_way: String
) : BaseResponse()
