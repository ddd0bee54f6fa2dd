/*
 * Reports a state string and a need_free_pay flag, extending BaseResponse.
 */
package com.quavoria.dama.models

data class OrderStateResponse(
        val need_free_pay: Boolean,
        val state: String
) : BaseResponse()
