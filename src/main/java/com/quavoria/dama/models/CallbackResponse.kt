package com.quavoria.dama.models

/**
 * Adds order_id and state strings to BaseResponse; the generated equals compares only these two.
 */
data class CallbackResponse(
        val order_id: String,
        val state: String
) : BaseResponse()
