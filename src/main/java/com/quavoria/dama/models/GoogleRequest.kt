/*
 * Bundles trade number, product id and sign, with an optional currency defaulting null.
 */
package com.quavoria.dama.models

data class GoogleRequest(val trade_number : String,val product_id : String,
                         val  sign : String, val currency : CurrencyData? = null)
