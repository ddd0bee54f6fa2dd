/*
 * Carries a product id and a token together as one immutable value.
 */
package com.quavoria.dama.models

data class GooglePayCallckRequest(val product_id: String, val token: String)
