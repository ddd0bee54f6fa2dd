/*
 * Message list response; messages may be null, distinct from an empty list.
 */
package com.quavoria.dama.models

data class MessagesResponse(
    val messages: List<MessageData>?
) : BaseResponse()
