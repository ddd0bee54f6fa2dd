/*
 * Pairs a product id with its price, both kept as strings.
 */
package com.quavoria.dama.models

data class GoogleData(val productId: String, val price: String)
