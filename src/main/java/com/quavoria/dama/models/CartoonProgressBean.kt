/*
 * Reports named progress as a total count and a completed count.
 */
package com.quavoria.dama.models

data class CartoonProgressBean(
    val name: String,
    val all_num: Int,
    val complete_num: Int
)
