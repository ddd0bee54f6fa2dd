/*
 * Pairs a required list of invoice_ids with one required currency_code string.
 */
package com.quavoria.dama.models

data class CalculateRequest(
        val invoice_ids : List<Int>,
        val currency_code :String
)
