/*
 * Pairs a string value with nested integer coordinate lists and a page number.
 */
package com.quavoria.dama.models

data class PayDateBean(val value: String, val coordinate: List<MutableList<Int>>, val page: Int)
