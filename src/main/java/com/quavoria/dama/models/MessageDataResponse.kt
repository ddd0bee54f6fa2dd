/*
 * Adds a single MessageDataBean to the fields inherited from BaseResponse.
 */
package com.quavoria.dama.models

data class MessageDataResponse(
    val message: MessageDataBean
) : BaseResponse()
