/*
 * Response nesting WechatParams as pay_params, with an Int paid_fee and a String order_id.
 */
package com.quavoria.dama.models

data class WechatResponse(
    val pay_params: WechatParams,
    val paid_fee: Int,
    val order_id: String
) : BaseResponse()
