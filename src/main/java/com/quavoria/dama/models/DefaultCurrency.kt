/*
 * Holds one currency's code and its sign as two strings.
 */
package com.quavoria.dama.models

data class DefaultCurrency(
    val currency_code: String,
    val currency_sign: String
)
