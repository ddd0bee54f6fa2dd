/*
 * Both fields are nullable and default to null, so CurrencyData() is valid with neither one set.
 */
package com.quavoria.dama.models

data class CurrencyData(
    val price: String? = null,
    val unit: String? = null
)
