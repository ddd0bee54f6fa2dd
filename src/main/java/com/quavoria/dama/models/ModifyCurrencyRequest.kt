/*
 * Carries a single required currency code as its only field.
 */
package com.quavoria.dama.models

data class ModifyCurrencyRequest(
        val currency_code: String
)
