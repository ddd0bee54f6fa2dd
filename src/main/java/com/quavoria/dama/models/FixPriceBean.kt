/*
 * Plain pair of year and month integers, with data-class equality and copy.
 */
package com.quavoria.dama.models

data class FixPriceBean(
    val year: Int,
    val month: Int
)
