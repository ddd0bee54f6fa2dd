/*
 * Carries a list of DefaultCurrency entries, extending BaseResponse.
 */
package com.quavoria.dama.models

data class DefaultCurrencyResponse(
        val currency_list: List<DefaultCurrency>
) : BaseResponse()
