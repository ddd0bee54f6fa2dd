/*
 * Payment reply carrying the pay parameter string, the paid fee as an integer, and the order id.
 */
package com.quavoria.dama.models

data class AlipayResponse(
    val pay_params: String,
    val paid_fee: Int,
    val order_id: String
): BaseResponse()
