/*
 * Holds a required message and an optional pop_message that defaults to null when omitted.
 */
package com.quavoria.dama.models

data class ExchangeResponse(val message: String, val pop_message: String? = null) : BaseResponse()
