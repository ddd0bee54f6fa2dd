/*
 * Immutable value holding a list of invoice ids, a currency code and a people count.
 */
package com.quavoria.dama.models

data class AaCollectionRequest(
    val invoice_ids:List<Int>,
    val currency_code:String,
    val people:Int
)
