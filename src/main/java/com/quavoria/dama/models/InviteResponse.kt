/*
 * Extends BaseResponse with a message string and a ParamsBean value.
 */
package com.quavoria.dama.models

data class InviteResponse(
        val message: String,
        val params: ParamsBean
) : BaseResponse()
