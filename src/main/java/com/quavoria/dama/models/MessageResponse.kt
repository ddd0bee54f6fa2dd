/*
 * Adds a message string and a put_url string to BaseResponse's fields.
 */
package com.quavoria.dama.models

data class MessageResponse(
    val message: String,
    val put_url: String
) : BaseResponse()
