/*
 * Pairs an integer value with nested integer coordinate lists and a page number.
 */
package com.quavoria.dama.models

data class PayAmountBean(val value: Int, val coordinate: List<MutableList<Int>>, val page: Int)
