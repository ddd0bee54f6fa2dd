/*
 * Holds a required identity number with an optional int box and category.
 */
package com.quavoria.dama.models

data class ScanListIden(
	var identity: Int,
	var box: List<Int>? = null,
	var category:String? = null
)
