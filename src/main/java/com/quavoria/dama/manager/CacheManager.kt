/*
 * Keeps process-wide mutable clipboard text and price values in one shared object.
 */
package com.quavoria.dama.manager

object CacheManager {
    var clipData: String? = null
    var year_price: Int = 2800
    var month_price: Int = 28800
    var unit :String? = null
    var currency_sign: String? = null
    var price: String? = null
}
