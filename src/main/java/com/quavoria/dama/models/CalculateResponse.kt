package com.quavoria.dama.models

/**
 * Extends BaseResponse with an integer total_amount and a list of RateBean exchange rates.
 */
data class CalculateResponse(
        val total_amount: Int,
        val exchange_rates : List<RateBean>
) : BaseResponse()
