/*
 * Extends BaseResponse with an order id, integer paid fee and pay params.
 */
package com.quavoria.dama.models

data class GoogleResponse(val order_id : String,val paid_fee : Int ,val  pay_params : PayParams) : BaseResponse()
