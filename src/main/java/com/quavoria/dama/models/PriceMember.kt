/*
 * Monthly and yearly prices as Long values, each with a nullable original price.
 */
package com.quavoria.dama.models

data class PriceMember(
    val one_month: Long,
    val one_month_original_price: Long?,
    val one_year: Long,
    val one_year_original_price: Long?
)
