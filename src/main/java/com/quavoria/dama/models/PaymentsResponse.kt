package com.quavoria.dama.models

/**
 * Extends BaseResponse with a single list of payment strings.
 */
data class PaymentsResponse(val payments: List<String>) : BaseResponse()
